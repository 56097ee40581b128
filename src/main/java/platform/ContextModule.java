/*
 * Keeps a ContextHolder in a final field and adds no behaviour of its own.
 */
package platform;

import base.ContextHolder;

/**
 * Hands the application's context to AppComponent.
 */
public final class ContextModule {
    public final ContextHolder contextHolder;

    public ContextModule(ContextHolder contextHolder) {
        this.contextHolder = contextHolder;
    }
}

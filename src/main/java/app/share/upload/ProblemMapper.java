package app.share.upload;

public final class ProblemMapper {
    // Maps an HTTP status code to the problem shown to the user.
    public static ShareProblem fromStatusCode(int statusCode) {
        // 401 maps to SIGNED_OUT, 403 and 426 to NEEDS_APP, 413 to TOO_LARGE and 429 to
        // DAILY_LIMIT. Every other code, including 2xx, maps to FAILED.
        return statusCode == 401 ? ShareProblem.SIGNED_OUT : statusCode == 403 ? ShareProblem.NEEDS_APP : statusCode != 413 ? statusCode != 426 ? statusCode != 429 ? ShareProblem.FAILED : ShareProblem.DAILY_LIMIT : ShareProblem.NEEDS_APP : ShareProblem.TOO_LARGE;
    }
}

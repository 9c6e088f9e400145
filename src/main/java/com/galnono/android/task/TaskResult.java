package com.galnono.android.task;

/**
 * The outcome of a task: a code (0 ok, 1 cancel, 2 no input stream, 5 unsupported, 6 no space,
 * 7 destination inside source, 8 move into itself, 9 type clash, 10 not writable, 12 I/O,
 * 13 HTTP 401, 10000 generic) and a value (an ErrorInfo on failure, or the task's output).
 * resultCode and detail are the other names that callers read for code and value.
 */
public class TaskResult {
    public final int code;
    public final int resultCode;
    public final Object value;
    public final Object detail;

    public TaskResult(int code, Object value) {
        this.code = this.resultCode = code;
        this.value = this.detail = value;
    }

    /**
     * Why a task failed: a message and the exception behind it, if any.
     */
    public static class ErrorInfo {
        public final String message;
        public final Throwable exception;

        public ErrorInfo(String message, Throwable exception) {
            this.message = message;
            this.exception = exception;
        }

        @Override
        public String toString() {
            return message != null ? message : (exception != null ? exception.toString() : "");
        }
    }
}

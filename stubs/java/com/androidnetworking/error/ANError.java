// Stand-in for the com.androidnetworking library: a failed request, with the answer's body if any.
package com.androidnetworking.error;

public class ANError extends Exception {
    private final String errorBody;

    public ANError(String message, String errorBody) {
        super(message);
        this.errorBody = errorBody;
    }

    public String getErrorBody() {
        return errorBody;
    }
}

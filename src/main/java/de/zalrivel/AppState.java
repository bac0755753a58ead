package de.zalrivel;

/**
 * The app's loading state, shared by the activity and the web view fragment.
 */
public enum AppState {
    INITIAL_LOADING, PAGE_LOADING, NORMAL, NETWORK_UNREACHABLE;

    private static volatile AppState state = INITIAL_LOADING;

    public static AppState getState() {
        return state;
    }

    public static void setState(AppState newState) {
        state = newState;
    }
}

package app.webview3;

/** Posted on the event bus when a page video goes fullscreen. */
public final class Event {
    public final int code;

    public Event(int code) {
        this.code = code;
    }
}

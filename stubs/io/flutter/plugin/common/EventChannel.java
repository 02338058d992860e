// Stand-in for Flutter's EventChannel: only the sink that events are sent to.
package io.flutter.plugin.common;

public final class EventChannel {
    /**
     * Flutter's EventSink also has error and endOfStream; this one has success only.
     */
    public interface EventSink {
        void success(Object event);
    }
}

package cache;

/**
 * The pending connector/broadcast request: the preferred transport (name, interface type), whether
 * broadcast mode is asked for, and the multichannel stream name (value, e.g. "....hd.4", whose last
 * number is the channel count). Whoever makes a request sets these together; a new one holds none.
 */
public class ConnectorRequest {
    public Object name;
    public int type;
    public Object value;
    public boolean broadcast;

    public ConnectorRequest(int type, boolean broadcast) {
        this.type = type;
        this.broadcast = broadcast;
    }

    /** True once a preferred transport name is set. */
    public boolean isSet() {
        return name != null;
    }

    /** True once a multichannel stream name is set. */
    public boolean hasValue() {
        return value != null;
    }

    public boolean isBroadcastMode() {
        return broadcast;
    }

    /** The last number in the stream name; 0 when there is none. */
    public static int channelCount(String streamName) {
        if (streamName == null) {
            return 0;
        }
        int end = streamName.length();
        while (end > 0 && !Character.isDigit(streamName.charAt(end - 1))) {
            end--;
        }
        int start = end;
        while (start > 0 && Character.isDigit(streamName.charAt(start - 1))) {
            start--;
        }
        return start == end ? 0 : Integer.parseInt(streamName.substring(start, end));
    }
}

// Stand-in for the gapping ad SDK's DravibexConstans: the ad types and positions DravibexLoader
// uses. Not the library.
package kr.co.dravibex;

public class DravibexConstans {

    public enum DravibexType { ICON, BANNER, VIRTUAL }

    public enum IconAlign { LEFT, RIGHT }

    public enum VRAlign {
        DEFAULT("default"), LEFT("left"), RIGHT("right");

        private final String value;

        VRAlign(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** No status is reported by this stand-in. */
    public enum AdStatus {}

    /** No event is reported by this stand-in. */
    public enum AdEvent {}
}

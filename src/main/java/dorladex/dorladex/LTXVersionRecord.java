package dorladex.dorladex;

/**
 * A firmware version as Script.parseLTXVersion reads it: V<major>.<minor>/<bug>, or B for a beta.
 */
class LTXVersionRecord {
    char relType;
    int major;
    int minor;
    int bug;
    int bugmajor;       // bug for V releases, bug/100 for B releases
    boolean internal;
}

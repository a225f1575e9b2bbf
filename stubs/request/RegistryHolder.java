package request;

/** Stand-in for the download library's registry holder (the served one keeps it private). */
public final class RegistryHolder {
    public static final Registry instance = new Registry();
}

package request;

/** Stand-in for the download library's registry holder (no registry serves the library). */
public final class RegistryHolder {
    public static final Registry instance = new Registry();
}

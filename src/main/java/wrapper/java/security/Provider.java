package wrapper.java.security;

/**
 * This class represents a "provider" for the
 * Java Security API, where a provider implements some or all parts of
 * Security. Each provider has a name and a version number and is
 * configured in each runtime it is installed in.
 */

public class Provider extends java.security.Provider {

    /**
     * Constructs a provider with the specified name, version number,
     * and information.
     *
     * @param name    the provider name.
     * @param version the provider version number.
     * @param info    a description of the provider and its services.
     */
    protected Provider(String name, double version, String info) {
        super(name, version, info);
    }

    /**
     * Copies the name, version and info, and for each service its type, algorithm and class name.
     * Aliases and attributes are passed as null and are not carried over.
     */
    public static Provider newInstance(java.security.Provider provider) {
        Provider wrapperProvider = new Provider(provider.getName(), provider.getVersion(), provider.getInfo());
        for (Service s : provider.getServices()) {
            Service service = new Service(wrapperProvider, s.getType(), s.getAlgorithm(), s.getClassName(),
                    null, null);
            wrapperProvider.putService(service);
        }
        return wrapperProvider;
    }

    public void setup(){

    }

}

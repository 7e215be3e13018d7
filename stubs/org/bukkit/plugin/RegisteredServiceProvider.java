// Stand-in for Bukkit's RegisteredServiceProvider (stubs/).
package org.bukkit.plugin;

public final class RegisteredServiceProvider<T> {

    private final T provider;

    public RegisteredServiceProvider(T provider) {
        this.provider = provider;
    }

    public T getProvider() {
        return provider;
    }
}

package provider;

import factory.ProviderFactory;

import java.util.Random;

/** Platform implementations; the base one gives a factory over a plain java.util.Random. */
public abstract class BaseProvider {
    public ProviderFactory createFactory() {
        final Random random = new Random();
        return new ProviderFactory() {
            @Override
            public Random getImpl() {
                return random;
            }
        };
    }
}

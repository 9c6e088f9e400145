package factory;

import java.util.Random;

/** A source of random numbers chosen for the platform (see provider.BaseProvider.createFactory). */
public abstract class ProviderFactory {
    /** The generator this factory hands out. */
    public abstract Random getImpl();
}

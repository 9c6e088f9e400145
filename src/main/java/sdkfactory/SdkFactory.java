package sdkfactory;

import factory.ProviderFactory;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/** The factory for newer platforms: the calling thread's ThreadLocalRandom. */
public class SdkFactory extends ProviderFactory {
    @Override
    public Random getImpl() {
        return ThreadLocalRandom.current();
    }
}

package com.qihoo360.launcher.screenlock.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner for the start and the tests that reach UpgradeServer over HTTPS.
 * android-all carries a few of the platform's old org.apache.http classes (SSLSocketFactory among
 * them) that don't fit httpclient 4.5, on which the app's HTTP code runs here; this runner leaves
 * that whole package to httpclient.
 */
public class UpgradeServerRunner extends RobolectricTestRunner {
    public UpgradeServerRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http").build();
    }
}

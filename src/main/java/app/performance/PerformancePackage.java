/*
 * Registers PerformanceModule as a React Native native module. Constructing the package sets up
 * the module's listener, and each createNativeModules call returns a new module bound to the given
 * context. It contributes no view managers.
 */
package app.performance;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.oblador.performance.PerformanceModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PerformancePackage implements ReactPackage {

    public PerformancePackage() {
        // Runs when the package is built, so the listener is in place before any module instance
        // exists.
        PerformanceModule.setupListener();
    }

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new PerformanceModule(reactContext));

        return modules;
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

}

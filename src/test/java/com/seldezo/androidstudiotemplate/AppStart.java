package com.seldezo.androidstudiotemplate;

import android.app.Activity;

import com.seldezo.androidstudiotemplate.custom.AppTemplateConfig;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import standin.Api;
import standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): starts the stand-in servers (stubs/server) and runs the app on AppHost.
 * -Dapp.steps lists what happens, comma
 * separated: "launch" (the launcher starts the app; 1 s), "tap:ID_NAME" (the user taps that view;
 * then 3 s), "wait:MSEC". The default is "launch,wait:5000". -Dapp.plan=EFTPlanV2Template picks the other plan before the start. After each
 * step it prints the activity and the texts on screen and saves target/screens/NN-STEP.png; at the
 * end, what the stand-in server holds and the app's settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppTemplateConfig.plan = AppTemplateConfig.Plan.valueOf(System.getProperty("app.plan", "EFTPlanV1Template"));
        StandInServer server = StandInServer.start();
        AppHost host = new AppHost();
        String[] steps = System.getProperty("app.steps", "launch,wait:5000").split(",");
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i].trim();
            if (step.equals("launch")) {
                host.launch(1000);
            } else if (step.startsWith("tap:")) {
                host.tap(step.substring(4));
                host.run(3000);
            } else if (step.startsWith("wait:")) {
                host.run(Long.parseLong(step.substring(5)));
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            Activity activity = host.current();
            File shot = new File("target/screens", String.format("%02d-%s.png", i + 1, step.replaceAll("\\W", "_")));
            host.screenshot(shot);
            System.out.println("== " + (i + 1) + " " + step + ": " + (activity == null ? "(none)" : activity.getClass().getSimpleName())
                    + "  [" + shot + "]");
            for (String text : host.texts()) {
                System.out.println("   " + text);
            }
        }
        Api.Device device = server.api.device();
        System.out.println("== stand-in state: " + (device == null ? "no device" : "profile " + device.profile
                + ", follows " + device.follows + ", likes " + device.likes) + ", user-action rows " + server.api.userEvents.size());
        Map<String, ?> settings = RuntimeEnvironment.getApplication().getSharedPreferences("setting_pref", 0).getAll();
        for (Map.Entry<String, ?> entry : new TreeMap<>(settings).entrySet()) {
            String value = String.valueOf(entry.getValue());
            System.out.println("   setting " + entry.getKey() + " = " + (value.length() > 60 ? value.substring(0, 60) + "…" : value));
        }
        server.stop();
    }
}

package com.meldavo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: Robolectric is the app's host here. Starts the stand-ins under stubs/, launches the
 * manifest's launcher activity as a device's launcher would, then performs each step of -Dsteps
 * (a meglink, "back", or "push:" and a push message's uuid, the device's push of it), and after
 * each step writes target/start/step-N.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h731dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        Host host = Host.launch();
        show(host, 0, "start");
        String steps = System.getProperty("steps", "").trim();
        int n = 1;
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
            if (step.startsWith("push:")) {
                host.push(step.substring("push:".length()));
            } else {
                host.step(step);
            }
            show(host, n++, step);
        }
    }

    private static void show(Host host, int n, String step) throws Exception {
        File png = new File("target/start/step-" + n + ".png");
        host.screenshot(png);
        System.out.println("== step " + n + " (" + step + "): " + host.activity().getClass().getSimpleName() + " -> " + png);
        System.out.println(host.texts());
    }
}

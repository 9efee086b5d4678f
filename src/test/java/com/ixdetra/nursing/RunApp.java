package com.ixdetra.nursing;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import server.StubServer;

/**
 * The app's start: the stand-in server on 127.0.0.1, then the app as Android would run it (Application, then the
 * launcher activity, or the activity named as the first argument), with stdin standing in for the touch screen:
 * dump | click ID-or-TEXT | type ID TEXT | web NAME VALUE... | fling DX | wait SECONDS | back | shot | quit
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    // the test runs in Robolectric's class loader, with its own statics: main() hands these on as properties
    private static final String SERVER = "nursing.server";
    private static final String ACTIVITY = "nursing.activity";

    public static void main(String[] args) {
        StubServer stub = new StubServer(0);
        stub.start();
        System.setProperty(SERVER, "127.0.0.1:" + stub.getPort());
        System.out.println("stand-in server on http://" + System.getProperty(SERVER) + "/");
        if (args.length > 0) {
            System.setProperty(ACTIVITY, args[0]);
        }
        Result result = new JUnitCore().run(RunApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        stub.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        if (System.getProperty(SERVER) == null) {
            return; // only from main()
        }
        AppDriver driver = new AppDriver(System.getProperty(SERVER), System.out);
        driver.start(System.getProperty(ACTIVITY));
        int shots = 0;
        System.out.print(driver.dump());
        System.out.println("screenshot " + driver.shot(new File("target/screenshots/" + shots++ + ".png")).getAbsolutePath());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            String[] cmd = line.trim().split("\\s+", 3);
            try {
                switch (cmd[0]) {
                    case "quit":
                        return;
                    case "dump":
                        break;
                    case "click":
                        driver.click(line.trim().substring(6).trim());
                        break;
                    case "type":
                        driver.type(cmd[1], cmd.length > 2 ? cmd[2] : "");
                        break;
                    case "web":
                        driver.submitWebForm(line.trim().substring(3).trim().split("\\s+"));
                        break;
                    case "fling":
                        driver.fling(Float.parseFloat(cmd[1]));
                        break;
                    case "back":
                        driver.back();
                        break;
                    case "wait":
                        driver.waitFor(java.time.Duration.ofSeconds(Long.parseLong(cmd[1])));
                        break;
                    case "shot":
                        System.out.println("screenshot " + driver.shot(new File("target/screenshots/" + shots++ + ".png")).getAbsolutePath());
                        continue;
                    case "":
                        continue;
                    default:
                        System.out.println("commands: dump | click ID-or-TEXT | type ID TEXT | web NAME VALUE... | fling DX | wait SECONDS | back | shot | quit");
                        continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            System.out.print(driver.dump());
        }
    }
}

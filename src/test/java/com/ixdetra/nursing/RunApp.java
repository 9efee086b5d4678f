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
 * launcher activity, or the activity named as the first argument), with stdin standing in for the touch screen: the
 * {@link #COMMANDS} (VIEW: an id, a text or its first line, a hint, or a class; NAME#n is the n-th of several).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi") // the clinic's phone, in Chinese
public class RunApp {

    private static final String COMMANDS = "dump | click VIEW | type VIEW TEXT | touch VIEW X Y | longpress VIEW | drag VIEW X1 Y1 X2 Y2"
            + " | web NAME VALUE... | fling DX | wait SECONDS | back | restart | contact NAME NUMBER | start CLASS [NAME=VALUE...] | shot | quit";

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
            String[] words = line.trim().split("\\s+");
            String rest = line.trim().substring(cmd[0].length()).trim();
            try {
                switch (cmd[0]) {
                    case "quit":
                        return;
                    case "dump":
                        break;
                    case "click":
                        driver.click(rest);
                        break;
                    case "touch":
                        driver.touch(view(words, 2), number(words, 2), number(words, 1));
                        break;
                    case "longpress":
                        driver.longPress(rest);
                        break;
                    case "drag":
                        driver.drag(view(words, 4), number(words, 4), number(words, 3), number(words, 2), number(words, 1));
                        break;
                    case "restart":
                        driver.restart();
                        break;
                    case "contact":
                        driver.contact(words[1], String.join(" ", java.util.Arrays.copyOfRange(words, 2, words.length)));
                        continue;
                    case "start":
                        driver.start(words[1], java.util.Arrays.copyOfRange(words, 2, words.length));
                        break;
                    case "type":
                        driver.type(cmd[1], cmd.length > 2 ? cmd[2] : "");
                        break;
                    case "web":
                        driver.submitWebForm(rest.split("\\s+"));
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
                        System.out.println("commands: " + COMMANDS);
                        continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            System.out.print(driver.dump());
        }
    }

    /** The view named by the words of a command before its last `numbers` words. */
    private static String view(String[] words, int numbers) {
        return String.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length - numbers));
    }

    /** The command's word that many from the end, as a number. */
    private static float number(String[] words, int fromEnd) {
        return Float.parseFloat(words[words.length - fromEnd]);
    }
}

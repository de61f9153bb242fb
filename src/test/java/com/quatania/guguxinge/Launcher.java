/*
 * Runs the app for a person to drive under Robolectric. A class-level hook starts a backend server
 * through AppDriver before the single test and stops it afterwards. The test launches MainActivity
 * as a home-screen tap would, then reads commands in a loop: first from the launcher.script
 * property, then from standard input. The loop ends at end of input, at quit, or when the app
 * exits. Each line goes through command to one AppDriver call, and after every command report
 * prints the driver's drained events and the current screen name.
 */
package com.quatania.guguxinge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quatania.guguxinge.activity.MainActivity;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.BackendServer;

/**
 * Starts the program here: the backend stand-in on this machine, then MainActivity through the real
 * Application under Robolectric, and lets a person drive it by typed commands (see HELP). Run by
 * `mvn -q test-compile exec:exec` (README); `mvn test` skips it by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * Printed once at start and again on help; when a case is added to command, this text must be
     * updated too, since nothing ties the two together.
     */
    private static final String HELP = String.join("\n",
            "commands:",
            "  show                      the current screen: activity, dialog, visible texts and controls by id",
            "  click ID [N]              click the view with this id name (the Nth, from 0, e.g. a list row)",
            "  type ID TEXT              type TEXT into the input with this id name",
            "  press TEXT                click the visible view showing TEXT (e.g. a system dialog button)",
            "  back                      the back key",
            "  wait [MS]                 let the network answer and the clock run (default 1000 ms)",
            "  link URI                  open a deep link as the system would (e.g. guguxinge://...)",
            "  bridge ACTION [JSON]      call an H5 bridge action as the page on screen would",
            "  push ACTION [KEY=VALUE..] deliver a push broadcast (ACTION: REGISTRATION, MESSAGE_RECEIVED, NOTIFICATION_OPENED)",
            "  shot FILE.png             screenshot (needs native graphics: x86_64 only)",
            "  open CLASS [KEY=VALUE..]  start an app screen by its class (simple name under .activity) with extras, as its caller would",
            "  login USER PASSWORD       a backend user, logged in as after a login",
            "  quit");

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // An empty launcher.seed becomes null rather than a File, so no seed file is handed to the
        // backend; an unset launcher.port passes 0.
        String seed = System.getProperty("launcher.seed", "");
        server = AppDriver.backend(Integer.getInteger("launcher.port", 0), seed.isEmpty() ? null : new File(seed));
        System.out.println("backend stand-in at " + server.url());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        AppDriver driver = new AppDriver();
        // ACTION_MAIN with CATEGORY_LAUNCHER matches the intent a launcher sends, so MainActivity
        // sees a normal cold start.
        driver.start(new Intent(driver.app(), MainActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        report(driver);
        System.out.println(HELP);

        List<String> lines = new ArrayList<>();
        String script = System.getProperty("launcher.script", "");
        if (!script.isEmpty()) {
            File file = new File(script);
            // An existing file gives its UTF-8 lines as commands; any other value is itself split
            // on semicolons, so "show;back" yields the two commands show and back.
            lines.addAll(file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)
                    : Arrays.asList(script.split(";")));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        while (true) {
            String line;
            if (!lines.isEmpty()) {
                // Scripted lines are removed in order and echoed after the prompt, so the
                // transcript reads like a typed session.
                line = lines.remove(0);
                System.out.println("> " + line);
            } else {
                System.out.print("> ");
                System.out.flush();
                line = in.readLine();
                // A null from readLine means standard input has ended, which stops the loop just
                // as quit does.
                if (line == null) {
                    break;
                }
            }
            line = line.trim();
            // Blank and '#' lines are skipped before report, so they print no screen name.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            try {
                command(driver, line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            report(driver);
            // Checked after report so the final events and screen are still printed before the
            // loop stops.
            if (driver.isExited()) {
                break;
            }
        }
    }

    private void command(AppDriver driver, String line) throws Exception {
        // A limit of 3 keeps everything after the second word unsplit, so "type search hello
        // world" gives arg1 "search" and rest "hello world".
        String[] words = line.split("\\s+", 3);
        String arg1 = words.length > 1 ? words[1] : null;
        String rest = words.length > 2 ? words[2] : null;
        switch (words[0]) {
            case "show":
                System.out.print(driver.describe());
                break;
            case "click":
                driver.click(arg1, rest == null ? 0 : Integer.parseInt(rest.trim()));
                break;
            case "type":
                driver.type(arg1, rest == null ? "" : rest);
                break;
            case "press":
                // The text is everything after the first space, so multi-word labels work; with no
                // argument indexOf is -1 and the whole line "press" is used.
                driver.press(line.substring(line.indexOf(' ') + 1).trim());
                break;
            case "back":
                driver.back();
                break;
            case "wait":
                driver.settle(arg1 == null ? 1000 : Long.parseLong(arg1));
                break;
            case "link":
                driver.link(arg1);
                break;
            case "bridge":
                driver.bridge(arg1, rest);
                break;
            case "push":
                // The action word is appended to the push prefix, so "push MESSAGE_RECEIVED" sends
                // cn.jpush.android.intent.MESSAGE_RECEIVED, and setPackage limits delivery to this
                // app.
                Intent intent = new Intent("cn.jpush.android.intent." + arg1).setPackage(driver.app().getPackageName());
                if (rest != null) {
                    for (String pair : rest.split("\\s+")) {
                        String[] kv = pair.split("=", 2);
                        // Splitting with limit 2 keeps any later '=' in the value; a pair without
                        // '=' gets an empty string.
                        intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
                    }
                }
                driver.app().sendBroadcast(intent);
                // Gives the receiver time to handle the broadcast before report reads the screen.
                driver.settle(300);
                break;
            case "shot":
                shot(driver, arg1);
                break;
            case "open":
                Intent open = new Intent().setClassName(driver.app(),
                        arg1.contains(".") ? arg1 : "com.quatania.guguxinge.activity." + arg1);
                if (rest != null) {
                    for (String pair : rest.split("\\s+")) {
                        String[] kv = pair.split("=", 2);
                        String value = kv.length > 1 ? kv[1] : "";
                        // At most nine digits always fit in an int (999999999 is below 2^31-1), so
                        // "subjectId=42" becomes int 42 while a ten-digit value stays a String.
                        if (value.matches("-?\\d{1,9}")) {
                            open.putExtra(kv[0], Integer.parseInt(value));
                        } else if (value.equals("true") || value.equals("false")) {
                            open.putExtra(kv[0], Boolean.parseBoolean(value));
                        } else {
                            open.putExtra(kv[0], value);
                        }
                    }
                }
                driver.start(open);
                break;
            case "login":
                User known = null;
                // A backend user with this username and a stored token is turned into a User and
                // set directly, with no login round trip; if several match, the last wins.
                // Otherwise loginAs runs with the given password, or an empty one.
                for (com.google.gson.JsonObject user : AppDriver.backend().items("/user/api/v1/users")) {
                    if (arg1.equals(user.get("username").getAsString()) && user.has("token")) {
                        known = new User().setId(user.get("id").getAsInt()).setUserName(arg1).setNickName(arg1)
                                .setToken(user.get("token").getAsString());
                    }
                }
                if (known != null) {
                    UserModule.setUser(known);
                } else {
                    driver.loginAs(arg1, rest == null ? "" : rest.trim());
                }
                break;
            case "help":
                System.out.println(HELP);
                break;
            default:
                System.out.println("unknown command; type help");
        }
    }

    private void shot(AppDriver driver, String file) throws Exception {
        // Without NATIVE graphics mode the command only prints a message and returns, writing no
        // file.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("shot needs native graphics, which this machine's Robolectric lacks (x86_64 only)");
            return;
        }
        // A showing dialog is captured in preference to the activity under it.
        View root = driver.dialog() != null ? driver.dialog().getWindow().getDecorView()
                : driver.top().getWindow().getDecorView();
        // Both sides are at least 1 because createBitmap rejects a zero width or height, as an
        // unlaid-out view would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(file);
        // A bare file name has no parent, so only paths with a directory create it.
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("saved " + out.getAbsolutePath());
    }

    private void report(AppDriver driver) {
        // Events show indented in parentheses, followed by the screen name in brackets.
        for (String event : driver.drainLog()) {
            System.out.println("  (" + event + ")");
        }
        System.out.println("[" + driver.screenName() + "]");
    }
}

/*
 * Prints the statistics that a command names, downloaded through the saved server connection whose
 * name equals the profile name. An unknown profile or a failed download prints a message instead.
 */
package com.jp.app.protection.mconsole;

import com.jp.protection.priv.pro.lserver.mx.StatisticsMBean;

import dev.kit.appshell.mconsole.ServerConnection;

import java.io.PrintStream;

/**
 * The console without a window: prints the statistics download that a command names,
 * from the saved server connection that a profile names.
 */
public class ManagementConsoleCommandLineMain {

    public static void main(ManagementConsoleMain console, String profileName, String command) {
        run(console, profileName, command, System.out);
    }

    /**
     * Takes the output stream as a parameter, so the same steps can print somewhere other than
     * standard output.
     */
    static void run(ManagementConsoleMain console, String profileName, String command, PrintStream out) {
        // The saved connections must be loaded before the model's list is searched.
        console.loadServerConnections();
        ServerConnection connection = null;
        // The loop has no break, so when several saved connections share the name, the last one
        // wins.
        for (ServerConnection item : console.getModel().getServerConnections()) {
            if (item.getName().equals(profileName)) {
                connection = item;
            }
        }
        if (connection == null) {
            out.println("Unknown profile: " + profileName);
            return;
        }
        try {
            StatisticsMBean statistics = connection.connect();
            byte[] data = statistics.downloadStatistics(Integer.MAX_VALUE, command);
            // The bytes are decoded with the platform's default charset; a null download prints a
            // message naming the command.
            out.println(data != null ? new String(data) : "No statistics: " + command);
            connection.disconnect();
        } catch (Exception e) {
            out.println("Cannot connect to " + connection + ": " + e.getMessage());
        }
    }
}

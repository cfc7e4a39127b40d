/*
 * Starts and configures a Swing management console, and also serves as its command-line entry
 * point. main parses the arguments first. A help flag prints usage and stops, and a non-empty
 * command value hands control to the command-line runner. Otherwise the shared singleton
 * initializes the shell with help support and queues its start on the event thread. Server
 * connections round-trip through Preferences, and the first preferences access may copy an older
 * node into the current one. Launcher configs are read by trying a keyed reader first and a
 * plain-text reader second.
 */
package com.jp.app.protection.mconsole;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.incors.plaf.alloy.DefaultAlloyTheme;
import com.incors.plaf.alloy.themes.CustomFontTheme;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jp.protection.pub.launch.ProtectionLauncherConfig;
import com.jp.protection.pub.launch.ProtectionLauncherConfigReader;
import com.jp.protection.pub.pro.lserver.rmi.RMISSLClientSocketFactory;

import dev.gui.Java6ExternalBrowser;
import dev.gui.UIFactory;
import dev.kit.appshell.AppFrame;
import dev.kit.appshell.jh.HelpContextManager;
import dev.kit.appshell.jh.HelpHandler;
import dev.kit.appshell.jh.HelpSetService;
import dev.kit.appshell.jh.HelpUIFactory;
import dev.kit.appshell.mconsole.ServerConnection;
import dev.kit.appshell.mconsole.gui.ManagementConsoleShell;
import dev.util.PreferencesUtils;
import dev.util.StringUtils;

import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;

import javax.help.CSH;
import javax.help.HelpSet;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class ManagementConsoleMain extends ManagementConsoleShell {

    /**
     * Static fields initialize in textual order, so every constant and the strings array must stay
     * above the singleton at the instance field, which reads them during construction.
     */
    public static final String preferencesNodeName = decode(toChars(""));

    public static final String appIdentifier = decode(toChars(""));

    public static final boolean debugEnabled = false;

    public static final String helpOption = decode(toChars(""));

    public static final String profileOption = decode(toChars(""));

    public static final String commandOption = decode(toChars(""));

    /**
     * Filled lazily by buildOptions and then reused; parseArguments holds the same object in a
     * local of the same name.
     */
    protected static Options options;

    /**
     * readerAlias and readerPassword are used only by createConfigReader(false) to build the keyed
     * reader.
     */
    private static final String readerAlias = decode(toChars(""));

    private static final String readerPassword = decode(toChars(""));

    // Encoded text constants used throughout this class
    private static final String[] strings = {
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")) };

    /**
     * Built once at class load from a prefix plus the current millisecond time, so it stays fixed
     * for the life of the JVM.
     */
    protected static String sessionId = decode(toChars("")) + new Date().getTime();

    public static String getSessionId() {
        return sessionId;
    }

    /**
     * Shared singleton used by main and by command mode, created during class initialization with
     * the preferences node name declared above.
     */
    private static final ManagementConsoleMain instance = new ManagementConsoleMain(preferencesNodeName);

    protected com.selnedor.AboutDialog aboutDialog;

    protected static boolean loaded = false;

    protected static boolean started = false;

    public ManagementConsoleMain(String preferencesNodeName) {
        super(preferencesNodeName);
    };

    /**
     * load server connections from {@link Preferences}
     *
     * @see dev.kit.appshell.mconsole.gui.ManagementConsoleShell#loadServerConnections() */
    @Override
    public void loadServerConnections() {
        // Clearing first makes a reload replace the list instead of appending duplicates.
        model.getServerConnections().clear();
        // Each connection loaded here gets its own new RMISSLClientSocketFactory. Connections
        // added to the model later get none unless this method runs again.
        model.getServerConnections().addAll(ServerConnection.fromPreferences(getPreferences()));
        // 代理RMI SSL客户端模式
        for (ServerConnection item : model.getServerConnections()) { // 设置客户端RMI SSL
                                                  // Socket工厂类
            item.setClientSocketFactory(new RMISSLClientSocketFactory());

        }
    }

    /**
     * save server connections into {@link Preferences}
     *
     * @see dev.kit.appshell.mconsole.gui.ManagementConsoleShell#saveServerConnections() */
    @Override
    public void saveServerConnections() {
        // Writes the model's whole current list. getPreferences may first migrate the old node
        // when it is the first access.
        ServerConnection.toPreferences(getPreferences(), model.getServerConnections());
    }

    public void startOnEventThread() {
        // Queues ConsoleStartTask on the Swing event thread, so main returns before the UI
        // appears.
        SwingUtilities.invokeLater(new ConsoleStartTask(this));
    }

    protected void initializeConsole(boolean withHelp) throws HeadlessException {
        // The shell is initialized before help, so help setup can use the services the shell
        // prepares; passing false skips help entirely.
        super.initializeShell();
        // 设置帮助信息 完成与当前Swing应用程序集成
        if (withHelp) {
            setUpHelp();
        }
    }

    private void setUpHelp() {
        // Any Throwable here, including linkage errors from help classes, is printed and
        // swallowed, so the console still starts without help.
        try {
            UIFactory.install(new HelpUIFactory());
            // 加载帮助文档
            List<String> helpSets = new ArrayList<String>();
            // A single help set name, taken from strings[0], is passed to HelpSetService.
            helpSets.add(strings[0]);
            services.addService(HelpSet.class, new HelpSetService(
                    helpSets.toArray(new String[helpSets.size()])));

            setHelpHandler(new HelpHandler());

            // 设置文档提示
            CSH.addManager(new HelpContextManager());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        // When parsing returns false (help, command mode or a parse error), no GUI is created.
        if (parseArguments(args)) {
            // The external browser support is set up before the console initializes.
            Java6ExternalBrowser.init();
            instance.initializeConsole(true);
            instance.startOnEventThread();
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // UI & Appearance
    // ///////////////////////////////////////////////////////////////////////////

    /**
     * install {@link javax.swing.LookAndFeel} s.
     *
     * @see dev.kit.appshell.mconsole.gui.ManagementConsoleShell#installLookAndFeels() */
    @Override
    public void installLookAndFeels() {

        // On a headless system no look and feels are registered.
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }

        // The Alloy property is set before the Alloy class name in strings[13] is registered.
        // setLookAndFeel and getLookAndFeelName compare against that same name.
        AlloyLookAndFeel.setProperty(strings[32], strings[33]);
        UIManager.installLookAndFeel(strings[27], strings[13]);

        // This UI default and the Plastic tab style are set before the Plastic-family entries are
        // registered.
        UIManager.put(strings[24], Boolean.FALSE);
        PlasticLookAndFeel.setTabStyle(strings[25]);
        UIManager.installLookAndFeel(strings[28], strings[29]);

        UIManager.installLookAndFeel(strings[30], strings[26]);

        UIManager.installLookAndFeel(strings[23], strings[34]);

        UIManager.installLookAndFeel(strings[31], strings[16]);

    }

    /**
     * Sets {@link javax.swing.LookAndFeel} to UIManager. Subclass may override to take special care of each
     * {@link javax.swing.LookAndFeel}.
     *
     * @see dev.kit.appshell.mconsole.gui.ManagementConsoleShell#setLookAndFeel(java.lang.String) */
    @Override
    public void setLookAndFeel(String className) {
        // In headless mode, switching is a no-op. Otherwise a null className throws
        // NullPointerException at the comparison below.
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        // AlloyLookAndFeel need to set Fonts
        if (className.equals(strings[13])) {
            // For the Alloy name, a custom font theme is built from three font names and two
            // numeric values, and the look-and-feel instance is applied directly instead of by
            // class name.
            String fontName1 = strings[19];
            String fontName2 = strings[18];
            CustomFontTheme theTheme = new CustomFontTheme(new String[] { fontName1, fontName2,
                    strings[17] },
                    11,
                    9
                    );
            super.applyLookAndFeel(new AlloyLookAndFeel(new DefaultAlloyTheme(theTheme)));
        } else {
            // Every other class name goes through the superclass's name-based switch.
            super.setLookAndFeel(className);
        }
    }

    /** @see dev.kit.appshell.mconsole.gui.ManagementConsoleShell#getLookAndFeelName() */
    @Override
    public String getLookAndFeelName() {
        // Returns the stored name under key strings[15], defaulting to strings[13]. If the stored
        // value is strings[14], strings[16] is returned instead. Example: nothing stored gives
        // strings[13]; stored strings[14] gives strings[16], the class registered last in
        // installLookAndFeels.
        final Preferences pref = getPreferences();
        String classNameOverride = pref
                .get(strings[15],
                        strings[13]);
        if (strings[14]
                .equals(classNameOverride)) {
            classNameOverride = strings[16];
        }
        return classNameOverride;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Actions
    // ///////////////////////////////////////////////////////////////////////////

    public void showAboutDialog() {
        // The dialog and its texts are built once; later calls only re-pack, re-center and show
        // the same dialog.
        if (aboutDialog == null) {
            aboutDialog = new com.selnedor.AboutDialog(AppFrame.getInstance());

            VersionInfo info = new VersionInfo();
            // Version text joins strings[3], the version, strings[5], strings[2], the build
            // version and strings[1], in that order.
            aboutDialog.setVersionText(strings[3] + info.getVersion() + strings[5]
                    + strings[2] + info.getBuildVersion() + strings[1]);
            aboutDialog.setInfoText(strings[4]);
            aboutDialog.setLogo(ConsoleImages.ABOUT_IMAGE);
        }
        aboutDialog.pack();
        aboutDialog.centerOnScreen();
        aboutDialog.setVisible(true);
    }

    @Override
    public void macAbout() {
        // The Mac About menu opens the same dialog.
        showAboutDialog();
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Utils
    // ///////////////////////////////////////////////////////////////////////////

    @Override
    public Preferences getPreferences() {
        // The migration check below runs only when the preferences field was null on entry to this
        // call.
        boolean bFirst = preferences == null; // 首次启动
        Preferences prefs = super.getPreferences();
        if (bFirst) {
            try {
                // Migration happens only if the current node name is missing under prefs and the
                // old node exists under the user root; the old node is then copied into prefs.
                // Failures are printed and prefs is still returned.
                if (!prefs.nodeExists(preferencesNodeName)) { // 新版本配置不存在
                    // 兼容旧版本配置
                    String oldPrefsNodeName = strings[12];
                    try {
                        if (Preferences.userRoot().nodeExists(
                                oldPrefsNodeName)) {
                            // 将旧版配置迁移至新版
                            PreferencesUtils.copy(Preferences.userRoot().node(
                                    oldPrefsNodeName), prefs,
                                    true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return prefs;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Private helpers
    // ///////////////////////////////////////////////////////////////////////////

    protected static boolean parseArguments(String[] args) {
        // With no arguments, parsing is skipped and true is returned, so the GUI starts; a parse
        // error prints its message and returns false.
        boolean switchon = true;
        Options options = buildOptions();
        if (args.length != 0) {
            CommandLineParser cmdParser = new BasicParser();
            try {
                CommandLine line = cmdParser.parse(options, args);
                switchon = handleCommandLine(line, options);
            } catch (ParseException exp) {
                System.out.println(exp.getMessage());
                switchon = false;
            }
        }
        return switchon;
    }

    protected static boolean handleCommandLine(CommandLine line, Options options) {
        boolean switchon = true;
        // Help takes precedence, so profile and command values are ignored when it is present.
        if (line.hasOption(helpOption)) {
            printUsage(options);
            switchon = false;
        } else {
            String profileName = null;
            // The profile name is used only in command mode; when the GUI starts, it is discarded.
            if (line.hasOption(profileOption)) {
                profileName = line.getOptionValue(profileOption);
            }
            if (line.hasOption(commandOption)) {
                String command = line.getOptionValue(commandOption);
                // An empty command value leaves switchon true, so the GUI starts even though the
                // command option was given.
                if (command != null && command.length() > 0) {
                    switchon = false;
                    // Runs the command against the singleton before this method returns; the GUI
                    // is not started afterwards.
                    ManagementConsoleCommandLineMain.main(instance, profileName, command);
                }
            }
        }
        return switchon;
    }

    protected static void printUsage(Options options) {
        // A line from strings[7] is printed above and below the title and version lines.
        System.out
                .println(strings[7]);
        System.out.println(strings[10]
                + new VersionInfo().getFullVersion());
        System.out
                .println(strings[9]);
        System.out
                .println(strings[7]);
        HelpFormatter formatter = new HelpFormatter();
        // printHelp receives the syntax, header, options and footer, with the automatic usage line
        // turned off.
        formatter.printHelp(strings[8], strings[6], options,
                strings[11], false);
    }

    protected static Options buildOptions() {
        // Built only on the first call; later calls return the cached set, so the option names
        // always match those checked in handleCommandLine.
        if (options == null) {
            options = new Options();

            // help
            options.addOption(new Option(helpOption, strings[22]));

            // profile
            options.addOption(OptionBuilder.withArgName(profileOption)
                    .hasArg()
                    .withDescription(strings[21])
                    .create(profileOption));

            // command
            options.addOption(OptionBuilder
                    .withArgName(commandOption)
                    .hasArg()
                    .withDescription(strings[20])
                    .create(commandOption));
        }
        return options;
    }

    /** 读取Launcher配置
     *
     * @param launcherConfig 配置文件
     * @return 环境配置 */
    public static ProtectionLauncherConfig readLauncherConfig(File launcherConfig) {
        // errMsg keeps the message of the most recent failed read; it is thrown only if both
        // attempts leave config null.
        ProtectionLauncherConfig config = null;
        String errMsg = null;
        // secure security mode
        ProtectionLauncherConfigReader reader = createConfigReader(false);

        try {
            config = reader.read(launcherConfig);
        } catch (IOException ioex) {
            errMsg = ioex.getMessage();
        }
        if (config == null) {
            // plain text mode
            reader = createConfigReader(true);
            try {
                config = reader.read(launcherConfig);
            } catch (IOException ioex) {
                errMsg = ioex.getMessage();
            }
        }
        if (config == null) {
            // If both reads return null without throwing, errMsg is still null and the exception
            // carries no message.
            throw new RuntimeException(errMsg);
        }
        return config;
    }

    public static ProtectionLauncherConfigReader createConfigReader(boolean skipEncryption) {
        ProtectionLauncherConfigReader reader = null;
        // true gives a default reader with encryption skipped; false builds a reader from the
        // alias and the password's bytes.
        if (skipEncryption) {
            reader = new ProtectionLauncherConfigReader();
            reader.setSkipEncryption(true);
        } else {
            reader = new ProtectionLauncherConfigReader(readerAlias, StringUtils.toBytes(readerPassword));
        }
        return reader;
    }

    // First step of decoding an encoded text constant
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        // Only one-character input gets this extra XOR; empty and longer input is returned
        // unchanged, so a one-character text is XORed twice in total, here and in decode.
        if (chars.length == 1) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with period five over the position, e.g. index 7 gives 7 % 5 = 2 and
            // key 99; the array is changed in place.
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal constants share one String object.
        return new String(chars).intern();
    }
}

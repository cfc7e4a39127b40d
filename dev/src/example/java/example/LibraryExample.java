/*
 * Starts a local UDP responder on a background thread, then builds a tabbed window of the
 * library's controls on the Swing event thread, filled with sample data. The tabs are an address
 * panel, a row of controls, a details pane and a rule editor with two sample conditions. The
 * discovery box in the controls row sends its requests to the responder. The responder's port is
 * the only value that passes from main to the window.
 */
package example;

import com.jp.comp.AddressPanel;

import dev.entities.AddressEntity;
import dev.gui.ListPickerDialog;
import dev.gui.Timeline;
import dev.gui.TimelineSequence;
import dev.gui.combo.StateCombobox;
import dev.gui.net.NetworkDiscoveryCombobox;
import dev.gui.pane.TextDetailsPane;
import dev.gui.rule.ConditionTemplate;
import dev.gui.rule.RuleEditorPanel;
import dev.gui.rule.RuleSettings;
import dev.gui.rule.ValueTemplate;
import dev.net.NetworkDiscovery;
import dev.net.NetworkDiscoveryPacket;
import dev.util.rule.BasicCondition;
import dev.util.rule.ComplexCondition;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/** Shows the component library's controls, fed with sample input. */
public class LibraryExample {

    public static void main(String[] args) throws Exception {
        // a discovery responder on this machine, so that the discovery box finds an address
        DatagramSocket responder = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // Answers requests one at a time and in a loop, so each discovery request gets one reply
        // packet.
        Thread answers = new Thread(() -> {
            try {
                while (true) {
                    // A fresh 1024-byte buffer for each request; a longer datagram is cut to 1024
                    // bytes, but the content is never read.
                    DatagramPacket request = new DatagramPacket(new byte[1024], 1024);
                    // Blocks until a request arrives; any exception from the socket ends the loop
                    // and with it the thread.
                    responder.receive(request);
                    byte[] answer = new NetworkDiscoveryPacket(Collections.singletonMap("", " (example)")).toBytes();
                    // The reply goes to whatever address and port the request came from.
                    responder.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
                }
            } catch (Exception closed) {
                // the example ends
            }
        });
        // As a daemon, the thread blocked in receive does not keep the JVM running once the window
        // is gone.
        answers.setDaemon(true);
        answers.start();
        // Port 0 made the system choose a free port, so the window needs the port that was
        // actually bound.
        SwingUtilities.invokeLater(() -> show(responder.getLocalPort()));
    }

    private static void show(int responderPort) {
        JTabbedPane tabs = new JTabbedPane();

        AddressPanel addressPanel = new AddressPanel();
        AddressEntity address = new AddressEntity();
        address.setFirstName("Ada");
        address.setLastName("Lovelace");
        address.setEmail("ada@example.org");
        address.setCity("London");
        address.setCountry("GB");
        addressPanel.setAddress(address);
        addressPanel.setConfirmVisible(true);
        tabs.addTab("Address", addressPanel);

        JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
        StateCombobox states = new StateCombobox();
        states.setShowCodes(true);
        controls.add(states);
        NetworkDiscoveryCombobox discovery = new NetworkDiscoveryCombobox();
        // Sends discovery to the loopback address and the responder's port, so the box finds the
        // responder on this machine.
        discovery.setNetworkDiscovery(new NetworkDiscovery(InetAddress.getLoopbackAddress(), responderPort));
        discovery.setSelectFirstAddress(true);
        discovery.start();
        controls.add(discovery);
        JButton pick = new JButton("Pick...");
        pick.addActionListener(e -> System.out.println(Arrays.toString(
                ListPickerDialog.choose(pick, "Pick", Arrays.asList("red", "green", "blue")))));
        controls.add(pick);
        JProgressBar bar = new JProgressBar();
        controls.add(bar);
        new TimelineSequence().addTimeline(new Timeline(bar, 1500).addValue("value", 100))
                .addTimeline(new Timeline(bar, 1500).addValueOn("value", 100, 0)).setRepeatCount(-1);
        tabs.addTab("Controls", controls);

        // The empty braces create an anonymous subclass of the pane.
        TextDetailsPane details = new TextDetailsPane() {
        };
        details.updateFirst(null, "Details of the selected value");
        tabs.addTab("Details", details);

        // The editor offers one condition template, for the property country, with two values to
        // choose from.
        RuleEditorPanel rules = new RuleEditorPanel(new RuleSettings(new ConditionTemplate("country", "Country",
                new ValueTemplate("GB", "United Kingdom"), new ValueTemplate("US", "United States"))));
        // The root condition holds the two sample conditions, for country and for city.
        ComplexCondition root = new ComplexCondition();
        BasicCondition country = new BasicCondition();
        country.setPropertyName("country");
        country.setValue("GB");
        BasicCondition city = new BasicCondition();
        city.setProperty("city");
        city.setValue("London");
        root.getConditions().add(country);
        root.getConditions().add(city);
        rules.setRootCondition(root);
        rules.setPreferredSize(new Dimension(450, 220));
        tabs.addTab("Rules", rules);

        JFrame frame = new JFrame("Component library");
        frame.getContentPane().add(tabs, BorderLayout.CENTER);
        // Closing the window exits the JVM, which also ends the daemon responder thread.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        // Runs after pack, so that the window is centred on the screen by its packed size.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}

/*
 * Combo box that listens to a NetworkDiscovery and shows each address it reports. start starts the
 * discovery and a DelayedInvoker that later runs StopDiscoveryTask. stop and removeNotify halt
 * both. Each discovered address, with an optional attribute taken from the packet, is queued onto
 * the Swing event thread through ShowAddressTask, and an AttributeLookupWorker is launched for the
 * same address.
 */
package dev.gui.net;

import dev.gui.DelayedInvoker;
import dev.gui.JComboBoxEx;
import dev.gui.actions.BasicAction;
import dev.net.NetworkDiscovery;
import dev.net.NetworkDiscoveryListener;
import dev.net.NetworkDiscoveryPacket;
import dev.util.StringUtils;

import java.net.InetAddress;

import javax.swing.SwingUtilities;

public class NetworkDiscoveryCombobox extends JComboBoxEx
    implements NetworkDiscoveryListener
{

    public NetworkDiscovery getNetworkDiscovery()
    {
    return fNetworkDiscovery;
    }

    public void setNetworkDiscovery(NetworkDiscovery networkDiscovery)
    {
    // The old discovery is unregistered before the new one is registered, so only the current
    // discovery notifies this combobox; passing null just detaches it.
    if(fNetworkDiscovery != null)
        fNetworkDiscovery.removeNetworkDiscoveryListener(this);
    fNetworkDiscovery = networkDiscovery;
    if(fNetworkDiscovery != null)
        fNetworkDiscovery.addNetworkDiscoveryListener(this);
    }

    public void start()
    {
    if(fNetworkDiscovery != null)
     {
            fNetworkDiscovery.start();
            // The stop timer runs only when a discovery exists to be stopped.
            fStopDelayedInvoker.start();
     }
    }

    public void stop()
    {
    if(fNetworkDiscovery != null)
        fNetworkDiscovery.stop();
    // The invoker is stopped even when no discovery is set, so a pending stop task cannot fire
    // later.
    fStopDelayedInvoker.stop();
    }

    @Override
    public void removeNotify()
    {
    // Leaving the component hierarchy halts the discovery and its timer so neither keeps running
    // for a hidden combobox.
    stop();
    super.removeNotify();
    }

    public int getStopDelay()
    {
    return fStopDelayedInvoker.getDelay();
    }

    public void setStopDelay(int delay)
    {
    fStopDelayedInvoker.setDelay(delay);
    // A running invoker is restarted so the new delay takes effect at once instead of at the next
    // start.
    if(fStopDelayedInvoker.isRunning())
        fStopDelayedInvoker.restart(delay);
    }

    /**
     * The start and finish callbacks are required by NetworkDiscoveryListener and do nothing here.
     */
    public void networkDiscoveryStarted(NetworkDiscovery networkDiscovery)
    {
    }

    public void networkDiscoveryFinished(NetworkDiscovery networkDiscovery)
    {
    }

    public boolean isSelectFirstAddress()
    {
    return fSelectFirstAddress;
    }

    public void setSelectFirstAddress(boolean selectFirstAddress)
    {
    fSelectFirstAddress = selectFirstAddress;
    }

    public void addressDiscovered(NetworkDiscovery networkDiscovery, InetAddress address, NetworkDiscoveryPacket packet)
    {
    int count = instanceCount;
    String hostAddress = address.getHostAddress();
    // The attribute may be absent from the packet map, giving null; showAddress then shows the
    // bare address.
    String attribute = (String)packet.getAttributes().get(attributeKey);
    (new AttributeLookupWorker(this, attribute, address)).execute();
    showAddress(hostAddress, attribute);
    if(count != 0)
        BasicAction.globalToggle = !BasicAction.globalToggle;
    }

    protected void showAddress(String address, String attribute)
    {
    // The attribute is appended only when StringUtils.noValue reports that it has a value.
    if(!StringUtils.noValue(attribute))
        address = address + "" + attribute;
    // Discovery callbacks may arrive off the event thread, so the combobox update is queued onto
    // it.
    SwingUtilities.invokeLater(new ShowAddressTask(this, address));
    }

    public NetworkDiscoveryCombobox()
    {
    // The stop task is created with a delay of 7000, which setStopDelay can change.
    fStopDelayedInvoker = new DelayedInvoker(7000, new StopDiscoveryTask(this));
    fSelectFirstAddress = false;
    if(BasicAction.globalToggle)
        instanceCount++;
    }

    protected NetworkDiscovery fNetworkDiscovery;
    protected DelayedInvoker fStopDelayedInvoker;
    /**
     * Starts false; in this class it is only stored and returned.
     */
    protected boolean fSelectFirstAddress;
    static final long serialVersionUID = 2079462606110778035L;
    public static int instanceCount;
    private static final String attributeKey;

    static 
    {
    // XOR-decoded string constant
    char chars[] = "".toCharArray();
    for(int i = 0; i < chars.length; i++)
    {
        int key;
        switch(i % 5)
        {
        case 0:
            key = 71;
            break;
        case 1:
            key = 8;
            break;
        case 2:
            key = 104;
            break;
        case 3:
            key = 90;
            break;
        default:
            key = 77;
            break;
        }
        chars[i] = (char)(chars[i] ^ key);
    }
    attributeKey = (new String(chars)).intern();
    }
}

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

    public void setNetworkDiscovery(NetworkDiscovery networkdiscovery)
    {
    if(fNetworkDiscovery != null)
        fNetworkDiscovery.removeNetworkDiscoveryListener(this);
    fNetworkDiscovery = networkdiscovery;
    if(fNetworkDiscovery != null)
        fNetworkDiscovery.addNetworkDiscoveryListener(this);
    }

    public void start()
    {
    if(fNetworkDiscovery != null)
     {
            fNetworkDiscovery.start();
            fStopDelayedInvoker.start();
     }
    }

    public void stop()
    {
    if(fNetworkDiscovery != null)
        fNetworkDiscovery.stop();
    fStopDelayedInvoker.stop();
    }

    @Override
    public void removeNotify()
    {
    stop();
    super.removeNotify();
    }

    public int getStopDelay()
    {
    return fStopDelayedInvoker.getDelay();
    }

    public void setStopDelay(int i)
    {
    fStopDelayedInvoker.setDelay(i);
    if(fStopDelayedInvoker.isRunning())
        fStopDelayedInvoker.restart(i);
    }

    public void networkDiscoveryStarted(NetworkDiscovery networkdiscovery)
    {
    }

    public void networkDiscoveryFinished(NetworkDiscovery networkdiscovery)
    {
    }

    public boolean isSelectFirstAddress()
    {
    return fSelectFirstAddress;
    }

    public void setSelectFirstAddress(boolean flag)
    {
    fSelectFirstAddress = flag;
    }

    public void addressDiscovered(NetworkDiscovery networkdiscovery, InetAddress inetaddress, NetworkDiscoveryPacket networkdiscoverypacket)
    {
    int count = instanceCount;
    String s = null;
    if(s == null)
        s = inetaddress.getHostAddress();
    String s1 = (String)networkdiscoverypacket.getAttributes().get(attributeKey);
    (new AttributeLookupWorker(this, s1, inetaddress)).execute();
    showAddress(s, s1);
    if(count != 0)
        BasicAction.globalToggle = !BasicAction.globalToggle;
    }

    protected void showAddress(String s, String s1)
    {
    if(!StringUtils.noValue(s1))
        s = s + "" + s1;
    SwingUtilities.invokeLater(new ShowAddressTask(this, s));
    }

    public NetworkDiscoveryCombobox()
    {
    fStopDelayedInvoker = new DelayedInvoker(7000, new StopDiscoveryTask(this));
    fSelectFirstAddress = false;
    if(BasicAction.globalToggle)
        instanceCount++;
    }

    protected NetworkDiscovery fNetworkDiscovery;
    protected DelayedInvoker fStopDelayedInvoker;
    protected boolean fSelectFirstAddress;
    static final long serialVersionUID = 2079462606110778035L;
    public static int instanceCount;
    private static final String attributeKey;

    static 
    {
    // XOR-decoded string constant
    char ac[] = "".toCharArray();
    for(int i = 0; i < ac.length; i++)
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
        ac[i] = (char)(ac[i] ^ key);
    }
    attributeKey = (new String(ac)).intern();
    }
}

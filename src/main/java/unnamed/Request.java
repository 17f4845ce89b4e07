package unnamed;

import java.util.Hashtable;

public final class Request
{
    public short type = 1;

    public Hashtable parameters = null;

    public String name;

    public String url = "";

    public boolean secure;

    public String[] params;

    public Request()
    {
    }

    public final void setParams(String str)
    {
        // Replaces any earlier params with the pieces StringUtil.split returns for str, using '&'
        // as the separator.
        params = StringUtil.split(str, '&');
    }
}

package psdi.security;

/**
 * Names one user's database connection in the pool. Each signed-in user holds one key, and keys are
 * equal only to themselves, so every request of that user shares the same pooled connection.
 */
public class ConnectionKey
{
    private final String loginUserName;

    public ConnectionKey(String loginUserName)
    {
        this.loginUserName = loginUserName;
    }

    public String getLoginUserName()
    {
        return loginUserName;
    }
}

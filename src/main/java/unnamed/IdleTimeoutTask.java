package unnamed;

final class IdleTimeoutTask implements Runnable
{

    private LoaderStarter owner;

    IdleTimeoutTask(LoaderStarter s)
    {
        owner = s;
    }

    public final void run()
    {
        try
        {
            Thread.sleep(20000L);
        } catch(InterruptedException e)
        {
        }
        if(owner.owner.connected)
        {
            try
            {
                Connection2.closeChannel(owner.owner).close();
            } catch(Exception exception)
            {
            }
            Connection2.closing = true;
            owner.owner.connected = false;
            owner.owner.loading = false;
            Connection2.sender.flush();
        }
    }
}

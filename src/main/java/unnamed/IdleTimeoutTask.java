/*
 * Waits 20 seconds; if owner.owner is still busy, it closes its socket, clears busy and running,
 * sets Connection2.closing and calls sendChat on Connection2.shared.
 */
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
        if(owner.owner.busy)
        {
            try
            {
                owner.owner.socket.close2();
            } catch(Exception exception)
            {
            }
            Connection2.closing = true;
            owner.owner.busy = false;
            owner.owner.running = false;
            Connection2.shared.sendChat();
        }
    }
}

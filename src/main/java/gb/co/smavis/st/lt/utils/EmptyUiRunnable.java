/*
 * A Runnable whose run method does nothing; NoticeManager posts it to the UI thread.
 */
package gb.co.smavis.st.lt.utils;

class EmptyUiRunnable implements Runnable
{
    final NoticeManager owner;

    EmptyUiRunnable(NoticeManager owner)
    {
        this.owner = owner;
    }

    public void run()
    {
    }
}

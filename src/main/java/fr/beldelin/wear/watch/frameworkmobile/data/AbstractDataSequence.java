/*
 * Base for phone-side jobs that each gather one value and push it to the connected wearable nodes.
 * Subclasses implement execute, which ends by calling send. UpdateNowThread runs execute on a new
 * thread. The context and log name given at construction are shared with subclasses and with their
 * helper tasks through the protected fields.
 */
package fr.beldelin.wear.watch.frameworkmobile.data;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import fr.beldelin.wear.watch.framework.utils.Logger;

import java.util.List;
import java.util.concurrent.ExecutionException;

public abstract class AbstractDataSequence {
    protected final Context mContext;
    protected final String mLogName;

    public AbstractDataSequence(Context ctx, String logName) {
        mContext = ctx;
        mLogName = logName;
    }

    public abstract void execute();

    /**
     * Uses its own thread because Tasks.await blocks, and Play services does not allow it on the
     * main thread. The same path and bytes go to every node connected at that moment; with no
     * nodes, nothing is sent. The sendMessage tasks are not awaited, so a failed delivery goes
     * unnoticed, and a failed node lookup is only printed.
     */
    protected void send(final String path, final byte[] data) {
        Thread sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d(mLogName, "run: sending results...");
                try {
                    List<Node> nodes = Tasks.await(Wearable.getNodeClient(mContext).getConnectedNodes());
                    MessageClient messageClient = Wearable.getMessageClient(mContext);
                    for (Node node : nodes) {
                        messageClient.sendMessage(node.getId(), path, data);
                    }
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        sendThread.start();
    }

    /**
     * Runs the given sequence's execute off the caller's thread, with no result returned to the
     * caller.
     */
    protected static class UpdateNowThread extends Thread{
        private final AbstractDataSequence mSequence;

        protected UpdateNowThread(AbstractDataSequence sequence) {
            mSequence = sequence;
        }

        @Override
        public void run() {
            mSequence.execute();
        }
    }
}

/*
 * Shows a task's messages in a fullscreen dialog and lets the user send a support answer for it.
 * onCreate fills the message list and wires the buttons that switch between the list and the
 * compose panel. Submitting registers SendMessageHandler with the content service under
 * ID_SUPPORT_ANSWER and then sends the text. When the result message arrives, the handler
 * unregisters, shows a toast, dismisses the dialog on success, and passes an empty Message to the
 * handler given through setOnDismissHandler. That handler must therefore be set before an answer
 * can arrive.
 */
package com.talvavia.support;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvavia.TalvaviaApplication;
import com.talvavia.R;
import com.talvavia.entity.SupportJob;
import com.talvavia.entity.Task;
import com.talvavia.entity.TaskMessage;
import com.talvavia.service.ContentServiceImpl;

public class TaskMessagesDialog extends Dialog{
    private Task task;
    private TalvaviaApplication talvaviaApplication;
    /**
     * A Handler made with the no-argument constructor binds to the Looper of the constructing
     * thread, so the dialog must be built on a thread with a Looper, normally the main thread.
     */
    private TaskMessagesDialog.SendMessageHandler sendMessageHandler = new TaskMessagesDialog.SendMessageHandler();
    /**
     * Receives one empty Message after every send result, on success and on failure alike.
     */
    private Handler handler;

    private ListView listViewMessages;
    private EditText newMessageInput;
    private View newMessageSubmit;
    private View newMessageWrapper;
    private View cancelButton;
    private View showNewMessageViewButton;
    private SupportJob supportJob;

    /**
     * Only stores the job and the task; views are looked up later in onCreate, once the content
     * view exists.
     */
    public TaskMessagesDialog(Context context, SupportJob supportJob, Task task) {
        super(context, R.style.DialogFullscreen);
        this.task = task;
        this.supportJob = supportJob;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_task_messages);

        // Set after setContentView so the window spans the whole screen instead of wrapping the
        // layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        talvaviaApplication = (TalvaviaApplication) getContext().getApplicationContext();

        TextView taskDescription = (TextView) findViewById(R.id.taskDescription);
        taskDescription.setText("ID: " + task.getTaskId() + " - " + task.getWorkStatus());

        listViewMessages = (ListView) findViewById(R.id.listViewMessges);

        // The adapter holds its own list, so the messages are copied in once and later changes to
        // the task do not show here.
        TaskListAdapter taskListAdapter = new TaskListAdapter(this.getContext(), R.layout.listview_item_task_message);
        taskListAdapter.addAll(task.getMessages());

        listViewMessages.setAdapter(taskListAdapter);

        // The cancel button gets its listener only in showNewMessageView, so before the compose
        // panel is first opened a tap on it does nothing.
        cancelButton = findViewById(R.id.newMessageCancel);
        newMessageWrapper = findViewById(R.id.newMessageWrapper);
        showNewMessageViewButton = findViewById(R.id.newMessageShowCreateView);

        showNewMessageViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewMessageView();
            }
        });

        View imageViewCancel = findViewById(R.id.imageViewCancel);
        imageViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskMessagesDialog.this.dismiss();
            }
        });
    }

    /**
     * INVISIBLE keeps the compose panel's space in the layout while the list is shown again.
     */
    private void hideNewMessageView() {
        newMessageWrapper.setVisibility(View.INVISIBLE);
        listViewMessages.setVisibility(View.VISIBLE);
        showNewMessageViewButton.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on every open. setOnClickListener replaces the earlier listener, so reopening the panel
     * does not stack listeners.
     */
    private void showNewMessageView() {
        listViewMessages.setVisibility(View.INVISIBLE);
        showNewMessageViewButton.setVisibility(View.INVISIBLE);
        newMessageWrapper.setVisibility(View.VISIBLE);
        newMessageInput = (EditText) findViewById(R.id.newMessageInput);
        newMessageSubmit = findViewById(R.id.newMessageSubmit);
        newMessageSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registering comes before the send call so the handler is already listening for
                // ID_SUPPORT_ANSWER when the result is posted; each tap registers again.
                talvaviaApplication.getContentService().registerHandler(sendMessageHandler, ContentServiceImpl.ID_SUPPORT_ANSWER);
                talvaviaApplication.getContentService().sendSupportAnswer(supportJob.getJobId(), newMessageInput.getText().toString(), task.getTaskId());

                Toast.makeText(getContext(), "Nachricht wird versendet", Toast.LENGTH_SHORT).show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNewMessageView();
            }
        });
    }

    class TaskListAdapter extends ArrayAdapter<TaskMessage> {
        private LayoutInflater layoutInflater;

        public TaskListAdapter(Context context, int resource) {
            super(context, resource);
            layoutInflater = LayoutInflater.from(getContext());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflated without a parent, so root layout params from the item XML are not applied
            // to the row.
            View view = layoutInflater.inflate(R.layout.listview_item_task_message, null);

            TaskMessage taskMessage = getItem(position);

            if(taskMessage!=null) {
                TextView createdBy = (TextView) view.findViewById(R.id.createdBy);
                createdBy.setText(taskMessage.getCreatedBy());

                TextView dateTime = (TextView) view.findViewById(R.id.dateTime);
                // Only the date part is shown, in the device's locale date format; the time of day
                // is dropped.
                dateTime.setText(DateFormat.getDateFormat(getContext()).format(taskMessage.getDateTime()));

                TextView message = (TextView) view.findViewById(R.id.messageContent);
                // Concatenating with "" turns a null message into the text "null" instead of
                // passing null to setText.
                message.setText("" + taskMessage.getMessage());
            }

            return view;
        }
    }

    /**
     * Handles the single result of a send on the thread whose Looper the handler was bound to.
     */
    class SendMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Unregistering first means each registration serves exactly one result.
            talvaviaApplication.getContentService().unregisterHandler(sendMessageHandler, ContentServiceImpl.ID_SUPPORT_ANSWER);

            // Only an obj equal to Boolean.TRUE counts as sent; null, FALSE or any other object
            // shows the failure toast and keeps the dialog open.
            if(msg.obj!=null && msg.obj.equals(Boolean.TRUE)) {
                Toast.makeText(getContext(), R.string.message_was_send, Toast.LENGTH_LONG).show();
                TaskMessagesDialog.this.dismiss();
            } else {
                Toast.makeText(getContext(), R.string.message_not_send, Toast.LENGTH_LONG).show();
            }

            // dispatchMessage runs the other handler's handling at once on this thread instead of
            // queuing the message.
            handler.dispatchMessage(new Message());
        }
    }

    public void setOnDismissHandler(Handler handler) {
        this.handler = handler;
    }
}

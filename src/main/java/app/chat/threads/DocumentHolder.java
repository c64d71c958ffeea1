/*
 * Row showing a document name with an action button. bind stores the NameDescription and sets this
 * holder as the button's click listener. onClick then passes the stored document to the
 * DocumentActionListener given at construction.
 */
package app.chat.threads;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrolix.mocha.database.model.NameDescription;
import com.jalrolix.mocha35.R;

public class DocumentHolder extends ClickableViewHolder implements View.OnClickListener {
    private final Context context;

    private final TextView nameView;
    private final Button button;

    /**
     * Replaced on every bind, so a click reports whichever document the row shows at that moment,
     * not the one it had when the listener was attached.
     */
    private NameDescription document;
    private final DocumentActionListener actionListener;

    public DocumentHolder(View itemView, Context context, DocumentActionListener listener) {
        super(itemView);

        this.context = context;
        actionListener = listener;

        nameView = itemView.findViewById(R.id.holder_document_name);
        button = itemView.findViewById(R.id.holder_document_button);
    }

    private void attachButtonListener() {
        button.setOnClickListener(this);
    }

    @Override
    public void bind(Object object) {
        document = (NameDescription) object;
        nameView.setText(document.getName());

        attachButtonListener();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.holder_document_button) {
            actionListener.onDocumentAction(document);
        }
    }

    public interface DocumentActionListener {
        void onDocumentAction(NameDescription document);
    }
}

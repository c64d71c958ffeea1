/*
 * Renders a received shared-contact message as a row with a content text and a number line.
 * createView inflates the layout and keeps both text views. bind then fills them from the
 * ChatMessage2 and wires a tap on either view to the row listener's onTagClick. That call carries
 * the value from getReadFlag, the same value the number line shows, together with 1.
 */
package app.chat.holder;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;

import app.helper.MessageHelper;

public class ShareContactHolder extends BaseMessageRow {
  private TextView contentView;
  private TextView numberView;
  private ChatMessage2 message;
  private final String tag = ShareContactHolder.class.getSimpleName();

  public ShareContactHolder(ApplicationController application, boolean hasExtraPadding) {
    this.hasExtraPadding = hasExtraPadding;
    this.setContext(application);
  }

  @Override
  public void createView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
    // The passed convertView is only reassigned locally, so the caller's reference is unchanged;
    // the new view reaches the base row through setItemView.
    convertView = inflater.inflate(com.jalrolix.mocha35.R.layout.holder_share_contact_received, parent, false);
    this.findViews(convertView);
    this.contentView = convertView.findViewById(com.jalrolix.mocha35.R.id.message_text_content);
    this.numberView = convertView.findViewById(com.jalrolix.mocha35.R.id.tvw_contact_number);

    convertView.setTag(this);
    this.setItemView(convertView);
  }

  @Override
  public void bind(Object object) {
    this.message = (ChatMessage2) object;
    this.bindItem(object);
    // MessageHelper.getTextSize results are applied as raw pixels: level 5 for the content, level
    // 4 for the number.
    this.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
    this.numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
    this.contentView.setText(this.message.getText());

    this.numberView.setText(this.message.getReadFlag());
    // The listener is looked up through getListener when tapped, not when bound, and the message
    // field is also read at tap time.
    this.numberView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        ShareContactHolder.this.getListener().onTagClick(ShareContactHolder.this.message.getReadFlag(), 1);
      }
    });
    this.contentView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        ShareContactHolder.this.getListener().onTagClick(ShareContactHolder.this.message.getReadFlag(), 1);
      }
    });
  }

  public ShareContactHolder(ApplicationController application) {
    this.setContext(application);
  }
}

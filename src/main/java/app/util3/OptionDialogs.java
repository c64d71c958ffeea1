/*
 * Builds and shows bottom-sheet option menus for approval settings, chat forwarding, group
 * membership and the chat list. Each public method fills a list of TextPayload rows from the
 * activity's strings and drawables, with a fixed integer code as each row's last constructor
 * argument, inflates the same sheet layout, and wires a MenuAdapter into its recycler view. A tap
 * on a row passes that row's getPriority() value as the third argument of the listener's
 * onViewClick, then closes the sheet. Each method registers its own show hook, and only the
 * chat-list hook does any work. Nothing is kept between calls, since every call makes a new dialog
 * and adapter.
 */
package app.util3;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import listener.ItemClickListener;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import adapter.BaseRecyclerAdapter;

import app.ui.menu.MenuAdapter;

import app.callbacks.ViewItemListener;

import app.dialog.ShareBottomDialog;

public class OptionDialogs {

    /**
     * Show a dialog with approval options
     *
     * @param activity       The activity that will display dialog
     * @param hasApproval    Whether approval is currently enabled, or not
     * @param isAuthor       Whether the current user is group author, or not
     * @param viewItemListener A listener notified with the id of the chosen option; may be null
     */
    public static void showApprovalDialog(final BaseSlidingFragmentActivity activity,
                                          boolean hasApproval,
                                          boolean isAuthor,
                                          final ViewItemListener viewItemListener) {
        // Rows appear in the order they are added, so the add calls below set the menu order from
        // top to bottom.
        ArrayList<TextPayload> items = new ArrayList<>();

        // With approval on, every caller gets the disable row and an author also gets approve-all
        // and decline-all, so an author sees three rows and anyone else sees one; with approval
        // off the single enable row shows and isAuthor is not read.
        if (hasApproval) {
            items.add(new TextPayload(activity.getString(R.string.disable_approval), R.drawable.ic_disable_approval, null, 684));
            if (isAuthor) {
                items.add(new TextPayload(activity.getString(R.string.approve_all), R.drawable.ic_approval_all, null, 686));
                items.add(new TextPayload(activity.getString(R.string.decline_all), R.drawable.ic_decline_all, null, 687));
            }
        } else {
            items.add(new TextPayload(activity.getString(R.string.enable_approval), R.drawable.ic_enable_approval, null, 685));
        }

        // Created before the click listener so the anonymous class can capture this final
        // reference and dismiss the same sheet.
        final ShareBottomDialog dialog = new ShareBottomDialog(activity);
        // Inflated with no parent and not attached, because setContentView below is what places
        // the view in the dialog.
        View sheetView = activity.getLayoutInflater().inflate(R.layout.dialog_more_tab_video, null, false);
        // Same R class as the import, written with its full name.
        RecyclerView mRecyclerView = sheetView.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
        MenuAdapter menuAdapter = new MenuAdapter(items);
        menuAdapter.setItemClickListener(new ItemClickListener() {

            // Long presses are ignored; only a plain tap reports a choice.
            @Override
            public void onItemLongClick(View view, int position, Object item) {

            }

            @Override
            public void onItemClick(View v, int position, Object item) {
                // Rows that are not TextPayload are not reported, though the sheet still closes
                // below.
                if (item instanceof TextPayload) {
                    TextPayload payload = (TextPayload) item;
                    // A null listener is allowed: the tap then only closes the sheet.
                    if (viewItemListener != null) {
                        // Only the third argument carries the choice; the view and second argument
                        // are always null here.
                        viewItemListener.onViewClick(null,
                                null, payload.getPriority());
                    }
                }
                // Dismissal happens on every tap, after the listener returns, so the listener runs
                // while the sheet is still showing.
                dialog.dismiss();
            }
        });
        // The list is set up before setContentView and show, so the rows are present when the
        // sheet first appears.
        BaseRecyclerAdapter.setupLinearRecyclerDivider(activity, mRecyclerView, null, menuAdapter, true);
        dialog.setContentView(sheetView);
        // The hook runs once the sheet is on screen; for this menu it does nothing.
        dialog.setOnShowListener(dialogInterface -> onApprovalDialogShow(dialogInterface));
        dialog.show();
    }

    /**
     * Leaves the sheet as it opened, unlike the chat-list hook, which expands it.
     */
    private static void onApprovalDialogShow(DialogInterface dialog) {
    }

    /**
     * Show a dialog with chat forward options
     *
     * @param activity       The activity that will display dialog
     * @param viewItemListener A listener notified with the id of the chosen option; may be null
     */
    public static void showForwardDialog(final BaseSlidingFragmentActivity activity,
                                         final ViewItemListener viewItemListener) {
        // Always the same three rows in the same order: forward, copy, then cancel.
        ArrayList<TextPayload> items = new ArrayList<>();

        items.add(new TextPayload(activity.getString(R.string.forward), R.drawable.ic_v5_forward, null, 231));
        items.add(new TextPayload(activity.getString(com.jalrolix.mocha35.R.string.copy), R.drawable.ic_copy_day_v5, null, 226));
        // The cancel row has no special case; its code reaches the listener like any other tap
        // before the sheet closes.
        items.add(new TextPayload(activity.getString(R.string.btn_cancel_option), R.drawable.ic_close_option, null, 654));

        final ShareBottomDialog dialog = new ShareBottomDialog(activity);
        // Uses the same sheet layout as the approval menu.
        View sheetView = activity.getLayoutInflater().inflate(R.layout.dialog_more_tab_video, null, false);
        RecyclerView mRecyclerView = sheetView.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
        MenuAdapter menuAdapter = new MenuAdapter(items);
        menuAdapter.setItemClickListener(new ItemClickListener() {

            @Override
            public void onItemLongClick(View view, int position, Object item) {

            }

            @Override
            public void onItemClick(View v, int position, Object item) {
                if (item instanceof TextPayload) {
                    TextPayload payload = (TextPayload) item;
                    if (viewItemListener != null) {
                        viewItemListener.onViewClick(null,
                                null, payload.getPriority());
                    }
                }
                dialog.dismiss();
            }
        });
        BaseRecyclerAdapter.setupLinearRecyclerDivider(activity, mRecyclerView, null, menuAdapter, true);
        dialog.setContentView(sheetView);
        dialog.setOnShowListener(dialogInterface -> onForwardDialogShow(dialogInterface));
        dialog.show();
    }

    /**
     * Does nothing, so the forward sheet keeps the state it opened in.
     */
    private static void onForwardDialogShow(DialogInterface dialog) {
    }

    /**
     * Show a dialog with group menu options
     *
     * @param activity       The activity that will display dialog
     * @param isUserExist    Whether the current user is in the chat group, or not
     * @param isAuthor       Whether the current user is group author, or not
     * @param isAdmin        Whether the current user is group admin, or not
     * @param isBroadcast    Whether the group is broadcast, or not
     * @param viewItemListener A listener notified with the id of the chosen option; may be null
     */
    public static void showGroupMenuDialog(final BaseSlidingFragmentActivity activity,
                                           boolean isUserExist,
                                           boolean isAuthor,
                                           boolean isAdmin,
                                           boolean isBroadcast,
                                           final ViewItemListener viewItemListener) {
        ArrayList<TextPayload> items = new ArrayList<>();

        // View profile is the first row for every combination of flags.
        items.add(new TextPayload(activity.getString(R.string.view_profile), R.drawable.ic_setting_info, null, 679));

        // For a member, an author gets only a leave row; anyone else gets an admin toggle (remove
        // admin rights when isAdmin, grant them otherwise) followed by a leave row, and
        // isBroadcast is not read on this branch.
        if (isUserExist) {
            if (isAuthor) {
                items.add(new TextPayload(activity.getString(R.string.leave_group), R.drawable.ic_leave_group_v5, null, 682));
            } else {
                if (isAdmin) {
                    items.add(new TextPayload(activity.getString(R.string.label_remove_admin_right), R.drawable.ic_crown_admin_v5, null, 681));
                } else {
                    items.add(new TextPayload(activity.getString(R.string.label_auther_admin), R.drawable.ic_crown_admin_v5, null, 680));
                }
                items.add(new TextPayload(activity.getString(R.string.label_driver_leave_group), R.drawable.ic_leave_group_v5, null, 201));
            }
        } else {
            // For a non-member, a broadcast adds a remove-member row only when the user is not the
            // author, and a plain group adds a leave row only for the author; isAdmin is not read
            // here. Example: isUserExist false, isBroadcast false, isAuthor false adds nothing, so
            // the sheet shows just view profile.
            if (isBroadcast) {
                if (!isAuthor) {
                    items.add(new TextPayload(activity.getString(R.string.title_remove_member_broadcast), R.drawable.ic_leave_group_v5, null, 197));
                }
            } else {
                if (isAuthor) {
                    items.add(new TextPayload(activity.getString(R.string.label_leave_group), R.drawable.ic_leave_group_v5, null, 683));
                }
            }
        }

        final ShareBottomDialog dialog = new ShareBottomDialog(activity);
        View sheetView = activity.getLayoutInflater().inflate(R.layout.dialog_more_tab_video, null, false);
        RecyclerView mRecyclerView = sheetView.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
        MenuAdapter menuAdapter = new MenuAdapter(items);
        menuAdapter.setItemClickListener(new ItemClickListener() {

            @Override
            public void onItemLongClick(View view, int position, Object item) {

            }

            @Override
            public void onItemClick(View v, int position, Object item) {
                if (item instanceof TextPayload) {
                    TextPayload payload = (TextPayload) item;
                    if (viewItemListener != null) {
                        viewItemListener.onViewClick(null,
                                null, payload.getPriority());
                    }
                }
                dialog.dismiss();
            }
        });
        BaseRecyclerAdapter.setupLinearRecyclerDivider(activity, mRecyclerView, null, menuAdapter, true);
        dialog.setContentView(sheetView);
        dialog.setOnShowListener(dialogInterface -> onGroupDialogShow(dialogInterface));
        dialog.show();
    }

    /**
     * Does nothing; the group sheet is left as it opened.
     */
    private static void onGroupDialogShow(DialogInterface dialog) {
    }

    /**
     * Show a dialog with chat menu options
     *
     * @param activity       The activity that will display dialog
     * @param viewItemListener A listener notified with the id of the chosen option; may be null
     */
    public static void showChatMenuDialog(final BaseSlidingFragmentActivity activity,
                                          final ViewItemListener viewItemListener) {
        // Seven fixed rows with no flags involved, ending in cancel.
        ArrayList<TextPayload> items = new ArrayList<>();

        items.add(new TextPayload(activity.getString(R.string.chat_folder), R.drawable.ic_menu_folder, null, 676));
        items.add(new TextPayload(activity.getString(R.string.menu_mark_read_all), R.drawable.ic_mark_all_read, null, 619));
        items.add(new TextPayload(activity.getString(R.string.menu_call_history), R.drawable.ic_clock, null, 673));
        items.add(new TextPayload(activity.getString(R.string.create_new_group), R.drawable.ic_group, null, 119));
        items.add(new TextPayload(activity.getString(R.string.title_new_call), R.drawable.ic_new_call, null, 228));
        items.add(new TextPayload(activity.getString(R.string.new_message), R.drawable.ic_send, null, 674));
        items.add(new TextPayload(activity.getString(R.string.btn_cancel_option), R.drawable.ic_close_option, null, 654));

        final ShareBottomDialog dialog = new ShareBottomDialog(activity);
        View sheetView = activity.getLayoutInflater().inflate(R.layout.dialog_more_tab_video, null, false);
        RecyclerView mRecyclerView = sheetView.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
        MenuAdapter menuAdapter = new MenuAdapter(items);
        menuAdapter.setItemClickListener(new ItemClickListener() {

            @Override
            public void onItemLongClick(View view, int position, Object item) {

            }

            @Override
            public void onItemClick(View v, int position, Object item) {
                if (item instanceof TextPayload) {
                    TextPayload payload = (TextPayload) item;
                    if (viewItemListener != null) {
                        viewItemListener.onViewClick(null,
                                null, payload.getPriority());
                    }
                }
                dialog.dismiss();
            }
        });
        BaseRecyclerAdapter.setupLinearRecyclerDivider(activity, mRecyclerView, null, menuAdapter, true);
        dialog.setContentView(sheetView);
        // Unlike the other three menus, this hook changes the sheet by expanding it.
        dialog.setOnShowListener(dialogInterface -> onChatDialogShow(dialogInterface));
        dialog.show();
    }

    /**
     * The cast holds because this hook is only registered in showChatMenuDialog, on a
     * ShareBottomDialog; attaching it to another dialog type would throw ClassCastException.
     */
    private static void onChatDialogShow(DialogInterface dialog) {
        // Opened at full height: on a short screen the peek height would hide the lowest rows.
        ((ShareBottomDialog) dialog).getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}

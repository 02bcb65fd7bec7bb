/*
 * View binding for the layout meeting_fra_phone, used by the call screen. inflate builds the
 * layout and passes its root to bind, which casts the root to FrameLayout. The constructor then
 * looks up each child view once by id and keeps it in a final field, so callers never search the
 * view tree again. getRoot returns that FrameLayout.
 */
package com.zennoria.meeting.call.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zennoria.meeting.call.widget.FunctionButton;

import ny.R;

/** View binding of layout meeting_fra_phone. */
public final class MeetingFraPhoneBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;
  @NonNull
  public final ImageView avatarView;
  @NonNull
  public final ImageView backgroundView;
  @NonNull
  public final TextView nameView;
  @NonNull
  public final TextView departmentView;
  @NonNull
  public final TextView statusView;
  @NonNull
  public final TextView minimizeButton;
  @NonNull
  public final View callingLayout;
  @NonNull
  public final View normalLayout;
  @NonNull
  public final TextView acceptButton;
  @NonNull
  public final TextView rejectButton;
  @NonNull
  public final FunctionButton micButton;
  @NonNull
  public final FunctionButton speakerButton;
  @NonNull
  public final FunctionButton hangUpButton;

  private MeetingFraPhoneBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    // Each id must exist in the layout: findViewById gives null for a missing id, and that null
    // would end up in the field.
    this.avatarView = rootView.findViewById(R.id.avatar_view);
    this.backgroundView = rootView.findViewById(R.id.background_view);
    this.nameView = rootView.findViewById(R.id.name_view);
    this.departmentView = rootView.findViewById(R.id.department_view);
    this.statusView = rootView.findViewById(R.id.status_view);
    this.minimizeButton = rootView.findViewById(R.id.minimize_button);
    this.callingLayout = rootView.findViewById(R.id.calling_layout);
    this.normalLayout = rootView.findViewById(R.id.normal_layout);
    this.acceptButton = rootView.findViewById(R.id.accept_button);
    this.rejectButton = rootView.findViewById(R.id.reject_button);
    // These three ids must be FunctionButton views in the layout, or the assignment fails with a
    // ClassCastException.
    this.micButton = rootView.findViewById(R.id.mic_button);
    this.speakerButton = rootView.findViewById(R.id.speaker_button);
    this.hangUpButton = rootView.findViewById(R.id.hang_up_button);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeetingFraPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own root rather than parent; attaching is
    // done by hand below.
    View root = inflater.inflate(R.layout.meeting_fra_phone, parent, false);
    // With attachToParent true, parent must not be null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeetingFraPhoneBinding bind(@NonNull View rootView) {
    // The root must be a FrameLayout, otherwise this cast throws a ClassCastException.
    return new MeetingFraPhoneBinding((FrameLayout) rootView);
  }
}

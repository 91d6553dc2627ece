/*
 * Maps layout resource ids and view tag strings to binding classes for the app's layouts, and maps
 * binding-variable ids to names. getDataBinder takes a layout id and an inflated root view, reads
 * the view's tag, and constructs the binding class that matches both. It throws when the tag is
 * missing or does not belong to that layout. getLayoutId goes the other way, turning a tag string
 * into the layout id that getDataBinder accepts, so a tag read from a view can be passed straight
 * back in. convertBrIdToString reads from a one-entry static name table, and the class keeps no
 * per-instance state.
 */
package android.databinding;

import android.view.View;

import com.pellefen.music.R;
import com.pellefen.music.databinding.ActivityCopyrightsBinding;
import com.pellefen.music.databinding.ActivityFeedbacksBinding;
import com.pellefen.music.databinding.ActivityFoldersBinding;
import com.pellefen.music.databinding.ActivityListBinding;
import com.pellefen.music.databinding.ActivityMainBinding;
import com.pellefen.music.databinding.ActivityPlayerBinding;
import com.pellefen.music.databinding.ActivityPlaylistBinding;
import com.pellefen.music.databinding.ActivityPlaylistsBinding;
import com.pellefen.music.databinding.ActivitySaveTasksBinding;
import com.pellefen.music.databinding.ActivitySearchBinding;
import com.pellefen.music.databinding.ActivitySelectFolderBinding;
import com.pellefen.music.databinding.ActivitySongBinding;
import com.pellefen.music.databinding.FragmentConfigBinding;
import com.pellefen.music.databinding.FragmentExploreBinding;
import com.pellefen.music.databinding.FragmentHomeBinding;
import com.pellefen.music.databinding.FragmentHomeNewBinding;
import com.pellefen.music.databinding.FragmentInternetBinding;
import com.pellefen.music.databinding.FragmentMusicsBinding;
import com.pellefen.music.databinding.FragmentPlayerBindingImpl;
import com.pellefen.music.databinding.FragmentPlayerBindingLandImpl;
import com.pellefen.music.databinding.FragmentPlaylistBinding;
import com.pellefen.music.databinding.FragmentQueueBinding;
import com.pellefen.music.databinding.FragmentSearchBinding;

/**
 * Stateless implementation of the data binding library's DataBinderMapper; every answer comes from
 * a fixed switch or the static InnerBrLookup array, so one instance can serve any number of
 * lookups.
 */
class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Takes no arguments and sets nothing, because all lookups depend only on method arguments.
   */
  public DataBinderMapperImpl() {
  }

  /**
   * Picks the binding class from two inputs that must agree: the layout id chooses the case, and
   * the root view's tag must equal one of the exact strings listed for that layout. For example,
   * R.layout.activity_main with a view tagged "layout/activity_main_0" yields an
   * ActivityMainBinding, while the same id with tag "layout/activity_song_0" throws
   * IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // The tag is only read for known layouts; unknown ids fall through to null.
    Object tag;
    // Case labels must be compile-time constants, so each R.layout value used here has to be a
    // constant field.
    switch(layoutId) {
      case R.layout.activity_copyrights:
        tag = view.getTag();
        // A missing tag raises a plain RuntimeException rather than IllegalArgumentException, so a
        // caller catching only IllegalArgumentException will not catch this case.
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        // equals is called on the literal, so a tag that is not a String compares false and falls
        // through to the exception below instead of failing with a cast error.
        if ("layout/activity_copyrights_0".equals(tag)) {
          return new ActivityCopyrightsBinding(bindingComponent, view);
        }
        // The message shows the received tag through string concatenation, which calls its
        // toString, to help tell which layout the view really came from.
        throw new IllegalArgumentException("The tag for activity_copyrights is invalid. Received: " + tag);
      case R.layout.activity_feedbacks:
        tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_feedbacks_0".equals(tag)) {
          return new ActivityFeedbacksBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_feedbacks is invalid. Received: " + tag);
      case R.layout.activity_folders:
        tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_folders_0".equals(tag)) {
          return new ActivityFoldersBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_folders is invalid. Received: " + tag);
      case R.layout.activity_list:
        tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_list_0".equals(tag)) {
          return new ActivityListBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_list is invalid. Received: " + tag);
      case R.layout.activity_main:
        tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_main_0".equals(tag)) {
          return new ActivityMainBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
      case R.layout.activity_player:
        tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_player_0".equals(tag)) {
          return new ActivityPlayerBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_player is invalid. Received: " + tag);
      case R.layout.activity_playlist:
        tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_playlist_0".equals(tag)) {
          return new ActivityPlaylistBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_playlist is invalid. Received: " + tag);
      case R.layout.activity_playlists:
        tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_playlists_0".equals(tag)) {
          return new ActivityPlaylistsBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_playlists is invalid. Received: " + tag);
      case R.layout.activity_save_tasks:
        tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_save_tasks_0".equals(tag)) {
          return new ActivitySaveTasksBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_save_tasks is invalid. Received: " + tag);
      case R.layout.activity_search:
        tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_search_0".equals(tag)) {
          return new ActivitySearchBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_search is invalid. Received: " + tag);
      case R.layout.activity_select_folder:
        tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_select_folder_0".equals(tag)) {
          return new ActivitySelectFolderBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_select_folder is invalid. Received: " + tag);
      case R.layout.activity_song:
        tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_song_0".equals(tag)) {
          return new ActivitySongBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_song is invalid. Received: " + tag);
      case R.layout.fragment_config:
        tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_config_0".equals(tag)) {
          return new FragmentConfigBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_config is invalid. Received: " + tag);
      case R.layout.fragment_explore:
        tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_explore_0".equals(tag)) {
          return new FragmentExploreBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_explore is invalid. Received: " + tag);
      case R.layout.fragment_home:
        tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_home_0".equals(tag)) {
          return new FragmentHomeBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
      case R.layout.fragment_home_new:
        tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_home_new_0".equals(tag)) {
          return new FragmentHomeNewBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_home_new is invalid. Received: " + tag);
      case R.layout.fragment_internet:
        tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_internet_0".equals(tag)) {
          return new FragmentInternetBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_internet is invalid. Received: " + tag);
      case R.layout.fragment_musics:
        tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_musics_0".equals(tag)) {
          return new FragmentMusicsBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_musics is invalid. Received: " + tag);
      // Only this layout accepts two tags, so the tag alone decides which class is built.
      // "layout-land/fragment_player_0" gives FragmentPlayerBindingLandImpl,
      // "layout/fragment_player_0" gives FragmentPlayerBindingImpl, and anything else throws.
      case R.layout.fragment_player:
        tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        // The two comparisons are exact matches on different strings, so at most one can succeed
        // and swapping their order changes nothing.
        if ("layout-land/fragment_player_0".equals(tag)) {
          return new FragmentPlayerBindingLandImpl(bindingComponent, view);
        }
        if ("layout/fragment_player_0".equals(tag)) {
          return new FragmentPlayerBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_player is invalid. Received: " + tag);
      case R.layout.fragment_playlist:
        tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_playlist_0".equals(tag)) {
          return new FragmentPlaylistBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_playlist is invalid. Received: " + tag);
      case R.layout.fragment_queue:
        tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_queue_0".equals(tag)) {
          return new FragmentQueueBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_queue is invalid. Received: " + tag);
      case R.layout.fragment_search:
        tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_search_0".equals(tag)) {
          return new FragmentSearchBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_search is invalid. Received: " + tag);
    }
    return null;
  }

  /**
   * Overload for a layout split over several root views; it returns null for every layout id, so
   * none of the layouts listed here can be bound this way.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    return null;
  }

  /**
   * Inverse of the tag check in getDataBinder: each tag string accepted there maps back to its
   * layout id. For example, "layout/fragment_queue_0" returns R.layout.fragment_queue, and passing
   * that id with a view carrying the same tag builds a FragmentQueueBinding.
   */
  @Override
  public int getLayoutId(String tag) {
    // Returning early avoids the NullPointerException that a switch on a null String would throw.
    // A null tag and an unknown tag both give 0, so callers cannot tell the two apart.
    if (tag == null) {
      return 0;
    }
    // A String switch compares with equals after hashing, so matching is exact and case-sensitive
    // and the order of the cases has no effect on the result.
    switch(tag) {
      case "layout/activity_playlists_0":
        return R.layout.activity_playlists;
      case "layout/fragment_home_new_0":
        return R.layout.fragment_home_new;
      case "layout/fragment_musics_0":
        return R.layout.fragment_musics;
      case "layout/fragment_search_0":
        return R.layout.fragment_search;
      case "layout/activity_feedbacks_0":
        return R.layout.activity_feedbacks;
      case "layout/fragment_home_0":
        return R.layout.fragment_home;
      case "layout/fragment_explore_0":
        return R.layout.fragment_explore;
      case "layout/fragment_playlist_0":
        return R.layout.fragment_playlist;
      case "layout/fragment_queue_0":
        return R.layout.fragment_queue;
      // This portrait tag and the landscape tag further down both return R.layout.fragment_player,
      // so the layout id alone cannot say which variant a view uses. getDataBinder tells them
      // apart again by the tag.
      case "layout/fragment_player_0":
        return R.layout.fragment_player;
      case "layout/fragment_internet_0":
        return R.layout.fragment_internet;
      case "layout-land/fragment_player_0":
        return R.layout.fragment_player;
      case "layout/activity_copyrights_0":
        return R.layout.activity_copyrights;
      case "layout/activity_save_tasks_0":
        return R.layout.activity_save_tasks;
      case "layout/activity_search_0":
        return R.layout.activity_search;
      case "layout/activity_list_0":
        return R.layout.activity_list;
      case "layout/activity_main_0":
        return R.layout.activity_main;
      case "layout/activity_song_0":
        return R.layout.activity_song;
      case "layout/activity_select_folder_0":
        return R.layout.activity_select_folder;
      case "layout/activity_player_0":
        return R.layout.activity_player;
      case "layout/fragment_config_0":
        return R.layout.fragment_config;
      case "layout/activity_playlist_0":
        return R.layout.activity_playlist;
      case "layout/activity_folders_0":
        return R.layout.activity_folders;
      // Any tag not listed, including a listed name with different case or an added suffix such as
      // "_1", leaves the switch and ends with 0.
      default:
        break;
    }
    return 0;
  }

  /**
   * Returns the name stored at localId in InnerBrLookup.sKeys. With the current one-entry table, 0
   * gives "_all" and any other value, negative or too large, gives null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // Both bounds are checked so an out-of-range id returns null instead of throwing
    // ArrayIndexOutOfBoundsException.
    if (localId >= 0 && localId < InnerBrLookup.sKeys.length) {
      return (InnerBrLookup.sKeys[localId]);
    }
    return null;
  }

  /**
   * Holds the id-to-name table in a nested class so the array is built when convertBrIdToString
   * first reads it, not when DataBinderMapperImpl loads.
   */
  private static class InnerBrLookup {
    /**
     * The array index is the id, so entries must stay in id order; adding a name at position 1
     * makes id 1 resolve instead of returning null. The field is not final, so any code in this
     * class could replace or change the array.
     */
    static String[] sKeys = new String[]{
      "_all"};
  }
}

/*
 * Reads the device ringtones from the platform RingtoneManager and offers three things: a list for
 * a picker, lookup of a ringtone by position, and switching looping on a ringtone's internal
 * player. listRingtones and getRingtoneAt each open their own manager cursor. The id given to a
 * listed item is a running count, and getRingtoneAt takes a cursor position. So an item's id lines
 * up with its position whenever every cursor row has an ID column. RingtoneItem keeps only id and
 * title.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lib.FunSDK;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 铃声帮助处理类<br />
 */
public class RingtoneUtils {

    /**
     * Returns null when no default ringtone URI is set or it is empty.
     */
    public static final Ringtone getDefaultRingtone(Context context) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        if (uri != null && !TextUtils.isEmpty( uri.toString() ) ) {
            return RingtoneManager.getRingtone( context.getApplicationContext(), uri );
        }
        return null;
    }

    /**
     * Entry 0 is always a "follow system" item with id -1 and no path, so real ringtones start at
     * list index 1.
     */
    public static final List<RingtoneItem> listRingtones(Context context) {
        RingtoneManager ringtoneManager = new RingtoneManager( context.getApplicationContext() );
        Cursor cursor = ringtoneManager.getCursor();
        List<RingtoneItem> ringtones = new ArrayList<RingtoneItem>();
        RingtoneItem defaultRing = new RingtoneItem();
        defaultRing.setIndex(-1);
        defaultRing.setTitle(FunSDK.TS("follow_system"));
        defaultRing.setId(-1);
        defaultRing.setPath(null);
        defaultRing.setTitleKey(null);
        ringtones.add(defaultRing);
        int i = 0;
        // The counter i advances only for rows that are added. With 3 usable rows, they get ids 0,
        // 1 and 2, and the list holds 4 items.
        while ( cursor != null && cursor.moveToNext() ) {
            RingtoneItem ringtoneItem = new RingtoneItem();
            int columnId = cursor.getColumnIndex( MediaStore.Audio.Media._ID );
            // Rows without an ID column are skipped and do not consume an id.
            if( ( columnId ) == -1 ) {
                continue;
            }
            ringtoneItem.setIndex( cursor.getInt( columnId ) );

            int columnTitle = cursor.getColumnIndex( MediaStore.Audio.Media.TITLE );
            if( ( columnId ) == -1 ) {
                ringtoneItem.setTitle(FunSDK.TS("ring")+i);
            }else {
                ringtoneItem.setTitle( cursor.getString( columnTitle ) );
            }

            ringtoneItem.setId( i++ );

            int columnTitleKey = cursor.getColumnIndex( MediaStore.Audio.Media.TITLE_KEY );
            if( columnTitleKey != -1 ) {
                ringtoneItem.setTitleKey( cursor.getString( columnTitleKey ) );
            }
            ringtones.add( ringtoneItem );
        }
        cursor.close();
        return ringtones;
    }

    /**
     * The cursor is fetched before getRingtoneUri so that the manager has its ringtone list loaded
     * for the position lookup. An index past the end yields no URI, and the method returns null.
     */
    public static final Ringtone getRingtoneAt(Context context, int index) {
        RingtoneManager manager = new RingtoneManager( context.getApplicationContext() );
        Cursor cursor = manager.getCursor();
        Uri ringtoneUri = manager.getRingtoneUri( index );
        cursor.close();
        if( ringtoneUri != null && !TextUtils.isEmpty( ringtoneUri.toString() ) ) {
            return RingtoneManager.getRingtone( context.getApplicationContext(), ringtoneUri );
        }
        return null;
    }

    /**
     * Reaches the private mLocalPlayer field of Ringtone by reflection and sets looping on that
     * player. If the field is absent, inaccessible or null, the stack trace is printed and the
     * ringtone is left as it was.
     */
    public static final void setLooping2(Ringtone ringtone, boolean value) {
        Field mLocalPlayerM;
        try {
            mLocalPlayerM = Ringtone.class.getDeclaredField( "mLocalPlayer" );
            mLocalPlayerM.setAccessible( true );
            MediaPlayer player = ( MediaPlayer ) mLocalPlayerM.get( ringtone );
            player.setLooping( value );
        } catch ( NoSuchFieldException e ) {
            e.printStackTrace();
        } catch ( IllegalAccessException e ) {
            e.printStackTrace();
        } catch ( IllegalArgumentException e ) {
            e.printStackTrace();
        } catch ( NullPointerException ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Picker entry: id is the list position (or -1 for the system default), and title is the
     * display text.
     */
    public static final class RingtoneItem {
        public int id;
        public String title;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        // 设置其他不使用字段
        public void setIndex(int ind) {
        }

        /**
         * Accepts a path but stores nothing.
         */
        public void setPath(String path) {
        }

        /**
         * Accepts a title key but stores nothing.
         */
        public void setTitleKey(String key) {
        }
    }

}

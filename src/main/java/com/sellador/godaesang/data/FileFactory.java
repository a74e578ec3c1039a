/*
 * Manages a directory tree under the app's external files directory, in a hidden .res folder, with
 * one folder per work id and one per volume id inside it. A lazily created singleton computes the
 * root path once and creates it, and every path method appends wid, vid and name segments to that
 * root. The make and delete overloads create or recursively remove those folders, getFilePath and
 * isFile build and test paths, and writeObject and readObject save and restore one ItemObject in
 * history.obj at the root.
 */
package com.sellador.godaesang.data;

import android.content.Context;

import com.sellador.godaesang.App;
import com.sellador.godaesang.data.item.ItemObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileFactory {

    private static final String TAG = FileFactory.class.getSimpleName();
    private static FileFactory mInstance = null;

    private Context mContext = App.getContext();
    private String  mPathRoot;


    private FileFactory() {
        // The root ends in a separator so segments append directly, e.g. getFilePath("w1", "v2",
        // "a.jpg") gives root + "w1/v2/a.jpg".
        mPathRoot = mContext.getExternalFilesDir( null ).getAbsolutePath()+File.separator+".res"+File.separator;

        make();
    }

    public static FileFactory getInstance() {
        if( mInstance == null ) {
            mInstance = new FileFactory();
        }

        return mInstance;
    }

    /**
     * Removes depth first: children go before their directory because File.delete fails on a
     * non-empty directory. listFiles gives null for a missing path or a plain file, so the loop is
     * skipped and only the final delete is tried.
     */
    private final void _delete(String path) {
        File _dir = new File( path );
        File[] _children = _dir.listFiles();

        if( _children != null ) {
            for( int i = 0; i < _children.length; ++i ) {
                File _child = _children[i];
                if( _child.isDirectory() ) {
                    _delete( _child.getAbsolutePath() );
                }
                else {
                    _child.delete();
                }
            }
        }

        _dir.delete();
    }

    private final void _make(String path) {
        File _dir = new File( path );

        // mkdirs also creates missing parents, so make(wid, vid) works even before make(wid).
        if( !_dir.exists() ) {
            _dir.mkdirs();
        }
    }

    public void make() {
        _make( mPathRoot );
    }

    public void make(String wid) {
        String _path = mPathRoot+wid+File.separator;
        _make( _path );
    }

    public void make(String wid, String vid) {
        String _path = mPathRoot+wid+File.separator+vid+File.separator;
        _make( _path );
    }

    // removes only the subdirectories of the root, files in the root stay
    public void delete() {
        File _dir = new File( mPathRoot );
        File[] _children = _dir.listFiles();

        if( _children != null ) {
            for( int i = 0; i < _children.length; ++i ) {
                File _child = _children[i];
                if( _child.isDirectory() ) {
                    _delete( _child.getAbsolutePath() );
                }
            }
        }
    }

    public void delete(String wid) {
        String _path = mPathRoot+wid+File.separator;
        _delete( _path );
    }

    public void delete(String wid, String vid) {
        String _path = mPathRoot+wid+File.separator+vid+File.separator;
        _delete( _path );
    }

    // for file
    public String getFilePath(String name) {
        return mPathRoot+name;
    }

    // for file in work
    public String getFilePath(String wid, String name) {
        return mPathRoot+wid+File.separator+name;
    }

    // for file in volume
    public String getFilePath(String wid, String vid, String name) {
        return mPathRoot+wid+File.separator+vid+File.separator+name;
    }

    // for file
    public boolean isFile(String name) {
        String _path = mPathRoot+name;
        File _file = new File( _path );

        return _file.exists();
    }

    // for file in work
    public boolean isFile(String wid, String name) {
        String _path = mPathRoot+wid+File.separator+name;
        File _file = new File( _path );

        return _file.exists();
    }

    // for file in volume
    public boolean isFile(String wid, String vid, String name) {
        String _path = mPathRoot+wid+File.separator+vid+File.separator+name;
        File _file = new File( _path );

        return _file.exists();
    }

    public void writeObject(ItemObject object) {
        String _path = mPathRoot+"history.obj";
        // Recreates the root if it is missing, since opening the output stream needs the directory
        // to exist.
        make();

        FileOutputStream    _fos = null;
        ObjectOutputStream  _oos = null;
        try {
            File _file = new File( _path );
            // An existing history is replaced, not appended to.
            if( _file.exists() ) { _file.delete(); }
            _fos = new FileOutputStream( _file );
            _oos = new ObjectOutputStream( _fos );
            _oos.writeObject( object );

        } catch( Throwable t ) {
            t.printStackTrace();
        } finally {
            try {
                // Close the object stream before the file stream so its buffered data reaches the
                // file; the file stream is closed even when that fails.
                try {
                    if( _oos != null ) {
                        _oos.flush();
                        _oos.close();
                    }
                } finally {
                    if( _fos != null ) { _fos.close(); }
                }
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the saved ItemObject, or ItemObject.getInstance() when no history file exists yet.
     * Any read or cast failure is printed and leaves the result null, so callers must handle null.
     */
    public ItemObject readObject() {
        String _path = mPathRoot+"history.obj";

        FileInputStream     _fis = null;
        ObjectInputStream   _ois = null;
        ItemObject _ret = null;
        try {
            File _file = new File( _path );
            if( !_file.exists() ) {
                _ret = ItemObject.getInstance();
            }
            else {
                _fis = new FileInputStream( _file );
                _ois = new ObjectInputStream( _fis );
                _ret = (ItemObject)_ois.readObject();
            }
        } catch( Throwable t ) {
            t.printStackTrace();
        } finally {
            try {
                // The object stream is closed first because it wraps the file stream.
                if( _ois != null ) { _ois.close(); }
                if( _fis != null ) { _fis.close(); }
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }

        return _ret;
    }
}

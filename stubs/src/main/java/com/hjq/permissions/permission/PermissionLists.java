package com.hjq.permissions.permission;

import android.Manifest;

import com.hjq.permissions.permission.base.IPermission;

/**
 * Stand-in for XXPermissions: the runtime permissions the app asks for. Each getter returns the
 * same instance every time; two permissions are equal when their names are.
 */
public final class PermissionLists {

    private static final IPermission CAMERA = new NamedPermission(Manifest.permission.CAMERA);
    private static final IPermission RECORD_AUDIO = new NamedPermission(Manifest.permission.RECORD_AUDIO);
    private static final IPermission WRITE_EXTERNAL_STORAGE = new NamedPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    private static final IPermission READ_MEDIA_IMAGES = new NamedPermission(Manifest.permission.READ_MEDIA_IMAGES);
    private static final IPermission READ_MEDIA_VISUAL_USER_SELECTED = new NamedPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
    private static final IPermission ACCESS_FINE_LOCATION = new NamedPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    private static final IPermission ACCESS_COARSE_LOCATION = new NamedPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

    private PermissionLists() {
    }

    public static IPermission getCameraPermission() {
        return CAMERA;
    }

    public static IPermission getRecordAudioPermission() {
        return RECORD_AUDIO;
    }

    public static IPermission getWriteExternalStoragePermission() {
        return WRITE_EXTERNAL_STORAGE;
    }

    public static IPermission getReadMediaImagesPermission() {
        return READ_MEDIA_IMAGES;
    }

    public static IPermission getReadMediaVisualUserSelectedPermission() {
        return READ_MEDIA_VISUAL_USER_SELECTED;
    }

    public static IPermission getAccessFineLocationPermission() {
        return ACCESS_FINE_LOCATION;
    }

    public static IPermission getAccessCoarseLocationPermission() {
        return ACCESS_COARSE_LOCATION;
    }

    private static final class NamedPermission implements IPermission {
        private final String name;

        NamedPermission(String name) {
            this.name = name;
        }

        @Override
        public String getPermissionName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof IPermission && name.equals(((IPermission) o).getPermissionName());
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }
}

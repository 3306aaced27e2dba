// Stand-in for the 3D renderer (not served): a scene graph kept in memory that draws nothing.
// loadModel reads the glTF named by a file:///android_asset/ URI and builds a Node for each of its scene's
// nodes, with their names and children, under this one; then it reports loaded, or failed when it cannot.
package com.viro.core;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Object3D extends Node {
    public enum Type { GLTF }

    private static final String ASSET_PREFIX = "/android_asset/";

    public void loadModel(ViroContext viroContext, Uri uri, Type type, AsyncObject3DListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            String path = uri.getPath();
            if (!path.startsWith(ASSET_PREFIX)) throw new IllegalArgumentException("Not an asset: " + uri);
            JSONObject gltf = new JSONObject(read(viroContext.getContext().getAssets().open(path.substring(ASSET_PREFIX.length()))));
            JSONArray nodes = gltf.getJSONArray("nodes");
            JSONArray roots = gltf.getJSONArray("scenes").getJSONObject(gltf.optInt("scene", 0)).getJSONArray("nodes");
            for (int i = 0; i < roots.length(); i++) {
                addChildNode(build(nodes, roots.getInt(i)));
            }
            handler.post(() -> listener.onObject3DLoaded(this, type));
        } catch (Exception e) {
            handler.post(() -> listener.onObject3DFailed(String.valueOf(e.getMessage())));
        }
    }

    private static Node build(JSONArray nodes, int index) throws Exception {
        JSONObject json = nodes.getJSONObject(index);
        Node node = new Node();
        node.setName(json.optString("name", null));
        JSONArray children = json.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            node.addChildNode(build(nodes, children.getInt(i)));
        }
        return node;
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}

/*
 * Returns a resource's bytes, first from the configured NetworkBridge under "JARResource" and
 * otherwise from the JAR via getResourceAsStream. Returns null when neither yields data.
 */
package com.weltalin.mitr.resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.NetworkBridge;

public final class ResourceLoader {
	private static NetworkBridge loader = null;

	public static void setLoader(NetworkBridge loaders) {
		loader = loaders;
	}
	
	public static byte[] loadResource(String resource){
		if(loader!=null)
		{
			byte[] record = loader.get("JARResource", resource);
			if(record != null) return record;
		}
		
		InputStream dis;
		ByteArrayOutputStream bos;
		dis = null;
		bos = null;
		// A missing JAR resource gives a null stream, so the resulting exception is swallowed and
		// null is returned. A failure mid-read returns the bytes read so far.
		try{
			dis = ResourceLoader.class.getResourceAsStream(resource);
			int len = dis.available();
			bos = new ByteArrayOutputStream(len);
			byte[] buf = new byte[1024];
			int read = 0;
			while( (read=dis.read(buf)) != -1 )
				bos.write(buf, 0, read);
		}catch(Exception e){
		}finally{
			try{
				if(dis != null)
					dis.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		if(bos != null){
			return bos.toByteArray();
		}
		return null;
	}
}

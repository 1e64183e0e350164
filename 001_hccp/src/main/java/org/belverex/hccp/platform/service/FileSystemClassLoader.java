/*
 * Class loader that defines a class from a .class file under a base directory when such a file
 * exists, and otherwise hands the name to the standard parent loading.
 */
package org.belverex.hccp.platform.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 自定义类加载器<br>
 * 1. 将给定路径中的class文件转换成Java类并加载进JVM<br>
 */
public class FileSystemClassLoader extends ClassLoader {

	private String classPath = null;

	public FileSystemClassLoader(String baseDir) {
		super(FileSystemClassLoader.class.getClassLoader());
		this.classPath = baseDir;
	}

	public final Class<?> loadClass(String name) throws ClassNotFoundException {
		// For example, com.x.Foo maps to baseDir/com/x/Foo.class, using the platform separator.
		String relativePath = name.replace('.', File.separatorChar);
		String classPathName = relativePath + ".class";
		File file = null;
		
	    try {
			if ((file = new File(this.classPath + File.separatorChar + classPathName)).exists()) {
				try (FileInputStream is = new FileInputStream(file)) {
					byte[] bytes = new byte[is.available()];
					is.read(bytes);
					Class<?> c = defineClass(name, bytes, 0, bytes.length);
					return c;
				}
			} else {
				return super.loadClass(name);
			}
		} catch (IOException e) {
			// An I/O error while reading the file falls back to the parent, as if no file existed.
			return super.loadClass(name);
		}
	}
	
}

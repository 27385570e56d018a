/*
 * Looks up Android resource ids by reflection over a package's generated R classes.
 */
package com.doodlemobile.gamecenter;

/*
 * 资源文件管理器，用于获取其他包中的资源库
 */
public class ResourceFileManager {

	/**
	 * Any exception prints a stack trace and yields 0.
	 */
	public static int getResourceId(String resPackString, String resTypeStr, String resNameStr) {

		int result = 0;
		try {
			Class cls = Class.forName(resPackString + ".R$" + resTypeStr);
			result = cls.getField(resNameStr).getInt(cls);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}

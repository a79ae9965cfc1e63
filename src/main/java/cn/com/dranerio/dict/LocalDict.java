/*
 * Keeps one shared dictionary object whose lookup, suggestion, info and free operations are native
 * JNI methods. getInstance loads the native library and then the dictionaries before any query can
 * run.
 */
package cn.com.dranerio.dict;

/*
 * 字典查询服务，主要用于单词查询和相似单词查询。
 * 底层通过jni访问c接口
 */
public class LocalDict{
	
	private static LocalDict instance;
	
	/*
	 * 获取单例，首次调用时加载本地库和字典
	 */
	public static LocalDict getInstance(String dictsPath){
		// Creation is lazy and not synchronized. The path matters only on the first call; later
		// calls return the same instance and ignore their argument.
		if (null == instance) {
			instance = new LocalDict();
			// The library has to be loaded before loadDict, the first native call. The boolean
			// results of both calls are not checked.
			instance.loadNativeLibrary();
			instance.loadDict(dictsPath);
		}
		return instance;
	}

	private boolean loadNativeLibrary() {
		try {
			System.loadLibrary( "stldw" );		
			return true;
		} catch( Throwable e ) {
			return false;
		}
	}

	/**
	 * 加载全部词典
	 * 
	 * @return true 加载成功
	 * @return false 加载失败
	 */
	public native boolean loadDict(String dictsPath);
	
	/**
	 * 查询该词条
	 * 
	 * @param singleWord
	 *            被查的词条
	 * @return String 查询结果
	 */
	public native String queryWord(String singleWord);

	/**
	 * 模糊查询，即获取接近该词条的相似词条
	 * 
	 * @param word
	 *            被查的词条
	 * @return String 相似词条
	 */
	public native String getSuggest(String word);

	/**
	 * 获取当前加载的字典信息
	 * 
	 * @return String 信息字符串
	 */
	public native String getDictInfo();

	/**
	 * release the dict
	 */
	public native void freeDict();
	
	public void release(){
	}
}

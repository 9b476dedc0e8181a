/*
 * Writes framed Logcat entries: each print method drops null or blank input, checks the shared
 * logLevel, then fills the single %s of the template from getMethodNames with the message. That
 * template names the current thread and the first stack frame outside Printer and Logger. Errors
 * ignore logLevel.
 */
package com.log

import android.util.Log

object Logger {
	/** 日志等级 */
	@JvmField
	var logLevel = LogLevel.DEBUG
	
	/**
	 * Levels compare by declaration order, so DEBUG lets warn and info through while ERROR blocks
	 * both.
	 */
	enum class LogLevel {
		ERROR, WARN, INFO, DEBUG
	}
	
	/**
	 * 错误日志打印
	 */
	@JvmStatic
	fun e(message: String?) {
		if (message == null || message.isBlank()) {
			return
		}
		
		val format = getMethodNames()
		// The message is the argument, not the format, so a % inside it prints literally.
		val log = String.format(format, message)
		Log.e("LOGGER", log)
	}
	
	/**
	 * 警告日志打印
	 */
	@JvmStatic
	fun w(message: String?) {
		if (message == null || message.isBlank() || logLevel < LogLevel.WARN) {
			return
		}
		
		val format = getMethodNames()
		val log = String.format(format, message)
		Log.w("LOGGER", log)
	}
	
	/**
	 * 一般日志打印
	 *
	 * @param tag    日志标签
	 * @param message  日志内容
	 */
	@JvmStatic
	fun i(tag: String?, message: String?) {
		if (tag == null || tag.isBlank() || message == null || message.isBlank() || logLevel < LogLevel.INFO) {
			return
		}
		
		val format = getMethodNames()
		val log = String.format(format, message)
		Log.i(tag, log)
	}
	
	/**
	 * 获取堆栈信息
	 */
	@JvmStatic
	fun getMethodNames(): String {
		//1、获取当前线程对象
		val thread = Thread.currentThread()
		//2、堆栈对象
		val des = thread.stackTrace
		
		//3、遍历堆栈数组，获取业务代码堆栈-排除封装代码
		var targetIndex = -1
		// Starting at 3 skips the first frames; the first later frame from another class is the
		// caller.
		for (i in 3 until des.size) {
			val className = des[i].className
			if (className == Printer::class.java.name || className == Logger::class.java.name) {
				continue
			}
			targetIndex = i - 1
			break
		}
		// If no such frame exists, targetIndex stays -1 and the increment selects frame 0.
		val element = des[++targetIndex]
		//4、获取方法名称，插入字符%s插位符-待外部填充
		val methodNames = (Printer.TOP_BORDER + "\r\n"
				+ "║ Thread: " + Thread.currentThread().name + "\r\n"
				+ Printer.MIDDLE_BORDER + "\r\n"
				+ "║ " + element.className + element.methodName + "  (" + element.fileName + ":" + element.lineNumber + ")" + "\r\n"
				+ Printer.MIDDLE_BORDER + "\r\n"
				+ "║ %s" + "\r\n"
				+ Printer.BOTTOM_BORDER + "\r\n")
		
		return methodNames
	}
}

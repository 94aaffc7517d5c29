// Stand-in for the gapping ad SDK's DravibexDownloadListener: the listener type of an engine
// download; no engine is served here, so it is never called. Not the library.
package kr.co.dravibex;

public interface DravibexDownloadListener {
}

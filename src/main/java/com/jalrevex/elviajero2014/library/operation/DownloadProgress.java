/*
 * Holds byte counts for a download: a total fixed at construction plus downloaded, validated and
 * extracted counts. Subclasses change the downloaded count with setBytesDownloaded and build
 * altered copies with override. equals and hashCode use all four counts, so two objects are equal
 * only when every count matches.
 */
package com.jalrevex.elviajero2014.library.operation;

public class DownloadProgress
{
	private long _totalBytes = 0;
	private long _bytesDownloaded = 0;
	private long _bytesValidated = 0;
	private long _bytesExtracted = 0;

	public DownloadProgress( long totalBytes )
	{
		_totalBytes = totalBytes;
	}

	protected void setBytesDownloaded( long bytesDownloaded )
	{
		_bytesDownloaded = bytesDownloaded;
	}

	public long getTotalBytes()
	{
		return _totalBytes;
	}

	public long getBytesDownloaded()
	{
		return _bytesDownloaded;
	}

	public long getBytesValidated()
	{
		return _bytesValidated;
	}

	public long getBytesExtracted()
	{
		return _bytesExtracted;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Each long is folded to an int by XORing its high and low 32 bits, using the same fields
		// as equals.
		result = prime * result + (int) (_bytesDownloaded ^ (_bytesDownloaded >>> 32));
		result = prime * result + (int) (_bytesExtracted ^ (_bytesExtracted >>> 32));
		result = prime * result + (int) (_bytesValidated ^ (_bytesValidated >>> 32));
		result = prime * result + (int) (_totalBytes ^ (_totalBytes >>> 32));
		return result;
	}

	@Override
	public boolean equals( Object obj )
	{
		if ( this == obj )
			return true;
		if ( obj == null )
			return false;
		if ( getClass() != obj.getClass() )
			return false;
		DownloadProgress other = (DownloadProgress)obj;
		if ( _bytesDownloaded != other._bytesDownloaded )
			return false;
		if ( _bytesExtracted != other._bytesExtracted )
			return false;
		if ( _bytesValidated != other._bytesValidated )
			return false;
		if ( _totalBytes != other._totalBytes )
			return false;
		return true;
	}

	/**
	 * Writes into progress, not this: each non-null argument replaces a count and each null keeps
	 * this object's value, e.g. this with total 100 and downloaded 40, called as override(p, null,
	 * 60L, null, null), gives p total 100 and downloaded 60; bytesExtracted precedes
	 * bytesValidated here.
	 */
	protected void override( DownloadProgress progress, Long totalBytes, Long bytesDownloaded, Long bytesExtracted, Long bytesValidated )
	{
		progress._totalBytes = totalBytes != null ? totalBytes.longValue() : _totalBytes;
		progress._bytesDownloaded = bytesDownloaded != null ? bytesDownloaded.longValue() : _bytesDownloaded;
		progress._bytesValidated = bytesValidated != null ? bytesValidated.longValue() : _bytesValidated;
		progress._bytesExtracted = bytesExtracted != null ? bytesExtracted.longValue() : _bytesExtracted;
	}
}

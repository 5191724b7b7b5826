package com.torbedor.iReader.cache.glide.signature;

public class StringSignature extends com.bumptech.glide.signature.StringSignature
{
	public StringSignature(String signature)
	{
		super(signature);
	}
}

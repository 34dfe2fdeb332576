/*
 * Mutable width/height pair, serialized by Gson as "w" and "h", with value equality. hashCode
 * mixes both fields, e.g. 1280x720 gives 31*(17+720)+1280 = 24127, so changing the fields through
 * sync or direct writes while the object sits in a hash-based collection leaves it unreachable
 * there.
 */
package com.norratia.android.server.model;

import com.google.gson.annotations.SerializedName;

public class Dimensions
{
	@SerializedName(value = "w")
	public int width = 0;
	
	@SerializedName(value = "h")
	public int height = 0;
	
	public Dimensions(){}
	
	public Dimensions(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
	
	@Override
	public boolean equals(Object o)
	{
		boolean isEqual = false;
		
		if ((o == null) || o == this)
		{
			isEqual = o == this;
		}
		else if (o instanceof Dimensions)
		{
			Dimensions d = (Dimensions) o;
			isEqual = (this.width == d.width) && (this.height == d.height);
		}
		
		return isEqual;
	}
	
	@Override
	public int hashCode()
	{
		int result = 17;
		result = 31 * (result + height) + width;
		
		return result;
	}

	public void sync(Dimensions other)
	{
		this.width = other.width;
		this.height = other.height;
	}
}

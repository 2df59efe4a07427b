/*
 * Holds a product id, an image URL and a redirect URL as strings, each set separately after the
 * empty constructor; any field not set stays null.
 */
package jaltaren.com.shopping.indian;

public class ImageProperties
{
	private String id;
	private String imgUrl,redirectUrl;
	public ImageProperties()
	{
		
	}
	public void setId(String productId)
	{
		this.id=productId;
	}
	public String getId()
	{
		return id;
	}
	public String getImgUrl()
	{
		return imgUrl;
	}
	public void setImgUrl(String url)
	{
		this.imgUrl=url;
	}
	public void setRedirectUrl(String url)
	{
		this.redirectUrl=url;
	}
	public String getRedirectUrl()
	{
		return redirectUrl;
	}

}

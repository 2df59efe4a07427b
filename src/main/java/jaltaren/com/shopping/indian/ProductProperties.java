package jaltaren.com.shopping.indian;

/**
 * One product as strings. ProductAdapter needs price and oldprice to contain a '.', and it reads
 * the text "null" in oldprice and discount as absent.
 */
public class ProductProperties
{
	private String productId,imgUrl,name,oldprice,price,desc,rating,discount;
	
	public ProductProperties()
	{
		
	}
	/**
	 * All arguments are strings, so a wrong argument order still compiles. Callers must keep this
	 * order.
	 */
	public ProductProperties(String productId,String imgUrl,String name,String oldprice,String price,String desc,String rating,String discount)
	{
		this.productId=productId;
		this.imgUrl=imgUrl;
		this.name=name;
		this.oldprice=oldprice;
		this.price=price;
		this.desc=desc;
		this.rating=rating;
		this.discount=discount;
	}
	public void setDesc(String desc)
	{
		this.desc=desc;
	}
	public void setImgUrl(String imgUrl)
	{
		this.imgUrl=imgUrl;
	}
	public void setName(String name)
	{
		this.name=name;
	}
	public void setOldprice(String oldprice)
	{
		this.oldprice=oldprice;
	}
	public void setPrice(String price)
	{
		this.price=price;
	}
	public void setProductId(String productId)
	{
		this.productId=productId;
	}
	public String getProductId()
	{
		return productId;
	}
	public String getImgUrl()
	{
		return imgUrl;
	}
	public String getName()
	{
		return name;
	}
	public String getOldprice()
	{
		return oldprice;
	}
	public String getPrice()
	{
		return price;
	}
	public String getDesc()
	{
		return desc;
	}
	public void setRating(String rating)
	{
		this.rating=rating;
	}
	public String getRating()
	{
		return rating;
	}
	public void setDiscount(String discount)
	{
		this.discount=discount;
	}
	public String getDiscount()
	{
		return discount;
	}

}

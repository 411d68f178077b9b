package app.listeners;

public final class AstroMath
{
    public double longitude ;
    public double hour ;
    public double angle ;
    public double [] coefficients ;

    public double ascendant ;
    public double midheaven ;

    public static double radiansToDegrees(double rad)
    {
        return rad * 180.0D / 3.141592653589793D;
    }
    public static double degreesToRadians(double degree)
    {
        return (degree/57.29577951308232D) ;
    }
    public static double normalizeDegrees(double degree)
    {
        double result = degree ;
        if (degree >= 360.0D) result = degree - 360.0D;
        else if (degree < 0.0D) result = degree + 360.0D;
        if (!(result < 0.0D) && !(result >= 360.0D)) return result ;
        else return (result - (Math.floor(result / 360.0D)) * 360.0D) ;
    }
    public static double atan2Positive(final double degrees, final double radians)
    {
        final double angle ;
        if (degrees != 0.0D)
            if (radians != 0.0D)
                angle = Math.atan(radians / degrees);
            else if (degrees < 0.0D)
                angle = 3.141592653589793D;
            else
                angle = 0.0D;
        else if (radians < 0.0D)
            angle = -1.5707963267948966D;
        else
            angle = 1.5707963267948966D;
        double adjusted = angle;
        if (angle < 0.0D)
            adjusted = angle + 3.141592653589793D;
        double result = adjusted;
        if (radians < 0.0D)
            result = adjusted + 3.141592653589793D;

        return result;
    }

    public static double ascendantLongitude(double hour, double latitude)
    {
        double tanLatitude = Math.tan(latitude);
        double hourAngle = 0.26179938D * hour;
        double angle = Math.atan(tanLatitude / Math.cos(1.5707963267948966D + hourAngle));
        double cosAngle = Math.cos(angle);
        double result = Math.atan(Math.tan(hourAngle + 1.5707963D) * cosAngle / Math.cos(angle + 0.4092797D));
        if (result < 0.0D) result += 3.141592653589793D;
        if ((hour >= 6.0D) && (result < 3.141592653589793D)) result += 3.141592653589793D;
        if ((hour > 18.0D) && (result > 3.141592653589793D)) result -= 3.141592653589793D;

        return result * 180.0D / 3.141592653589793D;
    }

    public final double computeAscendant(double lat)
    {
        double angle = Math.atan(Math.tan(lat) / Math.cos(this.hour * 0.26179938D + 1.5707963D));
        double cosAngle = Math.cos(angle);
        double result = Math.atan(Math.tan(this.hour * 0.26179938D + 1.5707963267948966D) * cosAngle
                / Math.cos(angle + 0.4092797095927D));
        result = result * 180.0D / 3.141592653589793D;
        if (result < 0.0D) result += 180.0D;
        double hour = this.hour;
        if (hour > 6.0D && hour < 18.0D)
        {
            if (result < 180.0D) result += 180.0D;
        }
        else if (hour >= 18.0D && result > 180.0D) result -= 180.0D;

        return result;
    }

    public final double computeQuadrant()
    {
        double tan = Math.tan(this.hour * 0.26179938D);
        double absTan;
        if (tan < 0.0D) absTan = tan * -1.0D;
        else absTan = tan;
        double logValue = Math.log(absTan) + 0.0374376D;
        double angleRad = Math.atan(Math.exp(logValue));
        double degrees = radiansToDegrees(angleRad);
        double result = degrees;
        double hour = this.hour;
        if(hour >= 6.0D && hour < 12.0D)
        {
            result = 180.0D - degrees;
        }

        degrees = result;
        if(hour >= 12.0D)
        {
            if(hour < 18.0D)
            {
                degrees = result + 180.0D;
            }
        }

        result = degrees;
        if(hour >= 18.0D)
        {
            if(hour < 24.0D)
            {
                result = 360.0D - degrees;
            }
        }

        return result;
    }
}

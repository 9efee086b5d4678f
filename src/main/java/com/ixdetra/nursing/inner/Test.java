/*
 * Standalone main that strips a leading "+86", spaces and dashes from a sample string and prints
 * it as a long, then prints a dash-free sample string parsed as an int.
 */
package com.ixdetra.nursing.inner;

public class Test {
    
    public static void main(String[] args) {
        String mobile = "+86123-321-123 41-77 7";
        if (mobile.startsWith("+86")) {
            mobile = mobile.substring(3, mobile.length());
        }
        Long num = Long.parseLong(mobile.replace(" ", "").replace("-", ""));
        System.out.println(num);
        
        
        String d = "2023-23-33".replace("-", "");
        System.out.println(Integer.parseInt(d));
    }
}

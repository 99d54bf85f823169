package com.example.recipeapp;

public final class R {
    private R() {}
    
    public static final class drawable {
        private drawable() {}
        
        public static int login_background = 2131165346;
        public static int first_dish = 2131165322;
        public static int second_dish = 2131165421;
        public static int placeholder_image = 2131165420;
        public static int bakery = 2131165306;
        public static int desserts = 2131165320;
        public static int drinks = 2131165321;
        public static int snacks = 2131165422;
        public static int ic_launcher_background = 2131165335;
        public static int ic_launcher_foreground = 2131165336;
    }
    
    public static final class string {
        private string() {}
        
        public static int app_name = 2131689501;
        public static int add_recipe = 2131689499;
        public static int delete = 2131689525;
        public static int cancel = 2131689516;
        public static int delete_recipe_title = 2131689528;
        public static int delete_recipe_confirmation = 2131689527;
        public static int recipe_deleted = 2131689714;
        public static int no_recipes = 2131689705;
        public static int delete_error = 2131689526;
    }
    
    public static final class color {
        private color() {}
        
        public static int purple_200 = 2131035043;
        public static int purple_500 = 2131035044;
        public static int purple_700 = 2131035045;
        public static int teal_200 = 2131035058;
        public static int teal_700 = 2131035059;
        public static int black = 2131034145;
        public static int white = 2131035064;
    }
    
    public static final class mipmap {
        private mipmap() {}
        
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558402;
        public static int ic_launcher_foreground = 2131558401;
    }
    
    public static final class style {
        private style() {}
        
        public static int Theme_Kulinarchik = 2131755631;
    }
    
    public static final class xml {
        private xml() {}
        
        public static int network_security_config = 2131886086;
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
    }
}
